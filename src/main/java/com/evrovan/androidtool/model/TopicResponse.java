/*
 * Topic payload: an info block describing the topic and a list of named groups, each holding
 * AppEntry items.
 */
package com.evrovan.androidtool.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicResponse {

    @SerializedName("info")
    public TopicInfo info;

    @SerializedName("list")
    public List<TopicAppGroup> list;

    /**
     * Each group's own list key nests inside the outer list, giving a two-level list of apps.
     */
    public static class TopicAppGroup {
        @SerializedName("name")
        public String name;

        @SerializedName("list")
        public List<AppEntry> list;
    }

    /**
     * Holds the topic's id, name, icon and description.
     */
    public static class TopicInfo {

        @SerializedName("topic_id")
        public long topicId;

        @SerializedName("name")
        public String name;

        @SerializedName("icon")
        public String icon;

        @SerializedName("description")
        public String description;
    }
}
