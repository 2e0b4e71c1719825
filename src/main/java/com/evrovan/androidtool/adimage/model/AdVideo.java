package com.evrovan.androidtool.adimage.model;

import com.evrovan.androidtool.interfaces.NonProguard;
import com.google.gson.annotations.SerializedName;

/** Video creative of an ad. */
public class AdVideo implements NonProguard {

    @SerializedName("url")
    public String url;

    @SerializedName("cover")
    public String cover;

    @SerializedName("duration")
    public int duration;
}
