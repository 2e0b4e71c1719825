/*
 * Home recommendation payload with recommended apps, recommended cards and a general AppEntry
 * list, mapped by Gson.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeRecommend {
    @SerializedName("recommend_app")
    public List<RankAppEntry> apps;
    @SerializedName("recommend_card")
    public List<RankCardEntry> cards;
    @SerializedName("list")
    public List<AppEntry> list;
}
