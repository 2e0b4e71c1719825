package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

/** The widgets configured for one home tab. */
public class WidgetList {

    @SerializedName("screen")
    public WidgetEntity screen;

    @SerializedName("banner")
    public WidgetEntity banner;

    @SerializedName("pendant")
    public WidgetEntity pendant;
}
