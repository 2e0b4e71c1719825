package com.evrovan.androidtool.model;

/** A single app promoted with its own tab-bar icon during [start, end) in epoch seconds. */
public class SingleAppThemeEntry {

    public Channel channel;

    public static class Channel {

        public String start;

        public String end;

        public String installed_show;

        public String icon;

        public String url;

        public ThemeApp app;
    }

    public static class ThemeApp {

        public String appid;

        public String name;

        public String packagename;

        public String icon;

        public String downloadurl;

        public String size;

        public String version;

        public int versioncode;

        public AppEntry getAppEntry() {
            AppEntry entry = new AppEntry();
            entry.appid = appid;
            entry.name = name;
            entry.packagename = packagename;
            entry.icon = icon;
            entry.downloadurl = downloadurl;
            entry.size = size;
            entry.version = version;
            entry.versioncode = versioncode;
            return entry;
        }
    }
}
