/*
 * Tag record mapped by Gson from snake_case keys, holding ids, name, icon, ordering, type,
 * description, status and a timestamp.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

public class TagEntry {

    @SerializedName("tag_id")
    public int tagId;

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String icon;

    @SerializedName("connection")
    public String connection;

    /**
     * A missing int key such as parent_id leaves the field at 0, so 0 cannot be told apart from
     * absent.
     */
    @SerializedName("parent_id")
    public int parentId;

    @SerializedName("sort_order")
    public int sortOrder;

    @SerializedName("type")
    public String type;

    @SerializedName("description")
    public String description;

    @SerializedName("status")
    public int status;

    @SerializedName("timestamp")
    public long timestamp;
}
