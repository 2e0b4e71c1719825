package com.evrovan.androidtool.model;

import android.text.TextUtils;

import com.evrovan.androidtool.interfaces.DisplayItem;

import java.util.List;

/** A big card of the recommend feed: a poster, a title and a group of apps. */
public class HugeItemBean implements DisplayItem {

    private String type;

    private int pos;

    private String path;

    private String title;

    private List<BaseItemBean> apps;

    public List<HollowComment> comments;

    public String type_group;

    public int index;

    private int tid;

    public static class HollowComment {
        public String type;

        public String content;
    }

    public String getType() {
        return type;
    }

    public int getPos() {
        return pos;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public List<BaseItemBean> getApps() {
        return apps;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    @Override
    public int getItemType() {
        if (TextUtils.isEmpty(type)) {
            return -1;
        }
        try {
            return Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
