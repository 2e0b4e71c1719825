package com.evrovan.androidtool.clean;

import com.evrovan.androidtool.model.AppEntry;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Apps recommended on the clean report. */
public class RecommendListResponse {

    public List<RecommendItem> items;

    /** One recommended app, with the same keys as AppEntry. */
    public static class RecommendItem {
        public String appid;
        public String name;
        @SerializedName("packagename")
        public String packageName;
        public String icon;
        public String size;
        public String version;
        public int versioncode;
        public String downloadurl;
        public String appmd5;
        public String description;
        public int downloadCount;
        public String score;

        private transient AppEntry appEntry;

        /** The same AppEntry on every call, so its download state is shared by all rows showing it. */
        public AppEntry toAppEntry() {
            if (appEntry == null) {
                AppEntry entry = new AppEntry();
                entry.appid = appid;
                entry.name = name;
                entry.packagename = packageName;
                entry.icon = icon;
                entry.size = size;
                entry.version = version;
                entry.versioncode = versioncode;
                entry.downloadurl = downloadurl;
                entry.appmd5 = appmd5;
                entry.description = description;
                entry.downloadCount = downloadCount;
                entry.score = score;
                entry.curPage = CleanReportActivity.class.getSimpleName();
                appEntry = entry;
            }
            return appEntry;
        }
    }
}
