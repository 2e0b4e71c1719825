package com.evrovan.androidtool.news.entity;

import android.text.TextUtils;

/** A news channel; an empty id marks a fixed channel the user cannot move or remove. */
public class ChannelEntity {

    private String id;

    private String name;

    public ChannelEntity() {
    }

    public ChannelEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelEntity && TextUtils.equals(getId(), ((ChannelEntity) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
