package com.evrovan.androidtool.model;

import java.util.List;

/** A hot spot topic: its header and the feed stories under it. */
public class HotSpotsEntry {

    public String name;

    public String brief;

    public String icon;

    public List<DiscoveryEntry.ListEntity> list;
}
