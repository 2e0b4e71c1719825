package com.evrovan.androidtool.model;

import android.text.TextUtils;

import com.evrovan.androidtool.downloads.DownloadEntry;

/** Compact app record used by the feed and list endpoints (aid, pname, durl ...). */
public class AppEntityBean extends DownloadEntry {

    public String aid;

    public String name;

    public String pname;

    public String icon;

    public String gifIcon;

    public String size;

    public int dc;

    public String durl;

    public int vc;

    public String vn;

    public String bid;

    public String description;

    private transient AppEntry appEntry;

    public AppEntry getAppEntry() {
        if (appEntry == null) {
            AppEntry entry = new AppEntry();
            entry.appid = aid;
            entry.name = name;
            entry.packagename = pname;
            entry.icon = icon;
            entry.gifIcon = gifIcon;
            entry.size = size;
            entry.downloadCount = dc;
            entry.downloadurl = durl;
            entry.versioncode = vc;
            entry.version = vn;
            entry.bid = bid;
            entry.description = description;
            appEntry = entry;
        }
        return appEntry;
    }

    @Override
    public long getId() {
        if (TextUtils.isEmpty(aid)) {
            return 0;
        }
        try {
            return Long.parseLong(aid.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getUrl() {
        return durl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPname() {
        return pname;
    }

    @Override
    public String getType() {
        return MIME_APK;
    }
}
