package com.evrovan.androidtool.model;

import java.util.List;

/** Hot search words. */
public class HotwordListEntity {

    public List<HotwordItem> list;

    public static class HotwordItem {

        public String word;

        public String appid;

        public String name;

        public String packagename;

        public String icon;

        public String downloadurl;

        public String size;

        public String version;

        public int versioncode;

        public String bid;

        private transient AppEntry appEntry;

        public AppEntry getAppEntry() {
            if (appEntry == null) {
                AppEntry entry = new AppEntry();
                entry.appid = appid;
                entry.name = name;
                entry.packagename = packagename;
                entry.icon = icon;
                entry.downloadurl = downloadurl;
                entry.size = size;
                entry.version = version;
                entry.versioncode = versioncode;
                entry.bid = bid;
                appEntry = entry;
            }
            return appEntry;
        }
    }
}
