package com.evrovan.androidtool.model;

import com.evrovan.androidtool.interfaces.DisplayItem;

import java.util.List;

/** The "guess you like" card: a few apps shown at one feed position. */
public class LikeItemBean implements DisplayItem {

    public static final int ITEM_TYPE_LIKE = 102;

    public List<BaseItemBean> list;

    private int pos;

    public int getPos() {
        return pos;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_LIKE;
    }
}
