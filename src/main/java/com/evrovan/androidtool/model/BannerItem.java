/*
 * Banner record read by Gson with an image, link targets, an optional app, button styling, a
 * status and two timestamps.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

public class BannerItem {

    @SerializedName("id")
    public int id;

    @SerializedName("type")
    public int type;

    @SerializedName("url")
    public String url;

    @SerializedName("long_img")
    public String longImage;

    /**
     * Parsed with AppInfo's key mapping, so toAppEntry can turn it into an AppEntry.
     */
    @SerializedName("appinfo")
    public AppInfo appInfo;

    @SerializedName("web_url")
    public String webUrl;

    @SerializedName("btn")
    public ButtonInfo button;

    @SerializedName("s")
    public int status;

    @SerializedName("show_t")
    public int showTime;

    @SerializedName("ts")
    public long startTime;

    @SerializedName("te")
    public long endTime;

}
