package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds an app record that Gson reads from short JSON keys such as vc and durl, and turns it into
 * an AppEntry by copying fields one by one.
 */
public class AppInfo {

    @SerializedName("name")
    public String appName;

    @SerializedName("aid")
    public String appId;

    @SerializedName("vc")
    public String versionCode;

    @SerializedName("vn")
    public String versionName;

    @SerializedName("size")
    public String size;

    @SerializedName("durl")
    public String downloadUrl;

    @SerializedName("icon")
    public String icon;

    @SerializedName("pname")
    public String packageName;

    /**
     * Neither filter nor status is copied by toAppEntry.
     */
    @SerializedName("is_filter")
    public int filter;

    @SerializedName("status")
    public int status;

    public AppEntry toAppEntry() {
        AppEntry entry = new AppEntry();
        entry.appid = appId;
        entry.packagename = packageName;
        entry.name = appName;
        // A null, empty or non-numeric version string such as "1.2" makes parseInt throw, so
        // versioncode falls back to 0 instead of failing the whole conversion.
        try {
            entry.versioncode = Integer.parseInt(versionCode);
        } catch (Exception e) {
            entry.versioncode = 0;
        }
        entry.version = versionName;
        entry.size = size;
        entry.downloadurl = downloadUrl;
        entry.icon = icon;
        return entry;
    }
}
