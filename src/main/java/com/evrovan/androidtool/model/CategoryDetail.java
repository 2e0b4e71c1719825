/*
 * Category detail payload holding a parent tag, a tag list and a list of category apps.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryDetail {
    @SerializedName("parent_info")
    public TagEntry parentInfo;

    @SerializedName("tag_list")
    public List<TagEntry> tagList;

    @SerializedName("app_list")
    public List<CategoryAppEntry> appList;
}
