package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

/** An app ad in the clean report list. */
public class AdEntity {

    @SerializedName("appinfo")
    public AppInfo appInfo;

    private transient AppEntry appEntry;

    public void toUpdateAppEntry() {
        appEntry = appInfo != null ? appInfo.toAppEntry() : null;
    }

    public AppEntry toAppEntry(String curPage) {
        if (appEntry == null) {
            toUpdateAppEntry();
        }
        if (appEntry != null) {
            appEntry.curPage = curPage;
        }
        return appEntry;
    }
}
