package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

/** An operating widget (pop-up, banner or pendant) shown on the home page during [ts, te). */
public class WidgetEntity {

    @SerializedName("type")
    public int type;

    @SerializedName("title")
    public String title;

    @SerializedName("img")
    public String img;

    @SerializedName("web_url")
    public String webUrl;

    @SerializedName("appinfo")
    public AppInfo appInfo;

    @SerializedName("show_t")
    public int showTime;

    @SerializedName("ts")
    public long ts;

    @SerializedName("te")
    public long te;

    @SerializedName("pendant")
    public WidgetEntity pendant;
}
