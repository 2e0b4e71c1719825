package com.evrovan.androidtool.model;

import java.util.List;

/** Ad settings of one slot, as the ad config endpoint sends them. */
public class AdConfigItem {

    public String id;

    public String status;

    public String[] priority;

    public int showLimit;

    public int filter;

    public String interval;

    public static class AdConfigPayload {
        public List<AdConfigItem> items;
    }
}
