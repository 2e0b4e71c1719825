package com.evrovan.androidtool.model;

import java.util.List;

/** A promotion card inside the ranking list: its image, a tip line and the apps it promotes. */
public class RankCardEntry {

    public String path;

    public String tips;

    public List<RankAppEntry> app_detail;
}
