package com.evrovan.androidtool.adimage.model;

import com.evrovan.androidtool.interfaces.NonProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Ads returned by the ad server for one request. */
public class AdListResponse implements NonProguard {

    @SerializedName("adList")
    public List<AdAppEntry> adList;
}
