package com.evrovan.androidtool.news.entity;

import java.util.List;

/** The server's news channels: those shown by default and the extra ones. */
public class ChannelsDoc {

    public List<ChannelEntity> show;

    public List<ChannelEntity> hide;
}
