/*
 * Category list payload read by Gson: recommended entries with a description, an app group, and
 * app and game tag groups.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CateListResponse {

    @SerializedName("recommend")
    public CateListRecommend recommend;
    @SerializedName("applist")
    public CateGroup appList;
    @SerializedName("taglist")
    public CateListTags tagList;

    /**
     * Unlike the home response's recommend block, this one holds CateRecommend items and adds a
     * desc string.
     */
    public static class CateListRecommend {

        @SerializedName("list")
        public List<CateRecommend> list;

        @SerializedName("desc")
        public String desc;
    }

    public static final class CateListTags {

        @SerializedName("app")
        public CateGroup app;

        @SerializedName("game")
        public CateGroup game;
    }
}
