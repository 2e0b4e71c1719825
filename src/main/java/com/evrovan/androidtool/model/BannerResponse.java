/*
 * Wrapper whose list key Gson parses into BannerItem objects.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponse {

    @SerializedName("list")
    public List<BannerItem> bannerList;
}
