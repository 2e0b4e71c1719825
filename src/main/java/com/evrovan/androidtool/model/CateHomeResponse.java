/*
 * Category home payload: a recommend block, a category group, and separate app and game tag
 * groups, each parsed into nested types.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CateHomeResponse {
    @SerializedName("recommend")
    public CateHomeRecommend recommend;

    @SerializedName("cate")
    public CateGroup cate;

    @SerializedName("taglist")
    public CateHomeTags tagList;

    /**
     * Its list holds CateRecommendNew items.
     */
    public static class CateHomeRecommend {
        @SerializedName("list")
        public List<CateRecommendNew> list;
    }

    public static final class CateHomeTags {
        @SerializedName("app")
        public CateGroup app;

        @SerializedName("game")
        public CateGroup game;
    }
}
