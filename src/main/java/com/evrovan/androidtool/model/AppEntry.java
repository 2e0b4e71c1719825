package com.evrovan.androidtool.model;

import android.text.TextUtils;

import com.evrovan.androidtool.downloads.DownloadEntry;

import java.io.Serializable;
import java.util.ArrayList;

/** An app as the server describes it; travels through lists, detail pages and downloads. */
public class AppEntry extends DownloadEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appid;

    public String name;

    public String packagename;

    public String icon;

    public String gifIcon;

    public String size;

    public String version;

    public int versioncode;

    public String downloadurl;

    public String appmd5;

    public String description;

    public String desc;

    public String score;

    public int downloadCount;

    public String[] tags;

    public String bid;

    public String trackUrl;

    public ArrayList<String> impTrackUrls;

    public ArrayList<String> clickTrackUrls;

    public String match;

    public PatchEntry patch;

    public Local local;

    public String refer;

    public int externalType;

    public String curPage;

    public String prePage;

    public static class Local implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean isFake;
    }

    public boolean isNeedUploadInfo() {
        return externalType != 0;
    }

    @Override
    public long getId() {
        if (TextUtils.isEmpty(appid)) {
            return 0;
        }
        try {
            return Long.parseLong(appid.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getUrl() {
        return downloadurl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPname() {
        return packagename;
    }

    @Override
    public String getType() {
        return MIME_APK;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppEntry)) {
            return false;
        }
        AppEntry other = (AppEntry) obj;
        return TextUtils.equals(appid, other.appid)
                && TextUtils.equals(packagename, other.packagename)
                && versioncode == other.versioncode;
    }

    @Override
    public int hashCode() {
        int result = appid == null ? 0 : appid.hashCode();
        result = 31 * result + (packagename == null ? 0 : packagename.hashCode());
        result = 31 * result + versioncode;
        return result;
    }
}
