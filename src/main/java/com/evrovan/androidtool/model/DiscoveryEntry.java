package com.evrovan.androidtool.model;

import java.util.List;

/** One page of the discovery feed. */
public class DiscoveryEntry {

    public List<ListEntity> list;

    public static class ListEntity {

        public int type;

        public String title;

        public String[] images;

        public String videoUrl;

        public String feedsUrl;

        public String categoryId;

        public String categoryName;

        public AppEntityBean appInfo;
    }
}
