/*
 * Article record read by Gson, carrying its text, image, source link, share link, timestamps,
 * group id and the apps attached to it.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleEntry {
    @SerializedName("id")
    public long articleId;

    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subtitle;

    @SerializedName("source_url")
    public String sourceUrl;

    @SerializedName("source")
    public String source;

    @SerializedName("image")
    public String image;

    @SerializedName("content")
    public String content;

    /**
     * The appids key is parsed as full AppEntry objects, not bare ids; the field stays null if the
     * key is absent.
     */
    @SerializedName("appids")
    public List<AppEntry> appIds;

    @SerializedName("share_url")
    public String shareUrl;

    /**
     * A missing numeric key leaves the field at 0.
     */
    @SerializedName("view_time")
    public long viewTime;

    @SerializedName("add_time")
    public long addTime;

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("name")
    public String name;
}
