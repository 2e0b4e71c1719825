package com.evrovan.androidtool.model;

import com.evrovan.androidtool.interfaces.DisplayItem;

/** Section heading in the recommend feed. */
public class TitleItemBean implements DisplayItem {

    public static final int ITEM_TYPE_TITLE = 100;

    private String name;

    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_TITLE;
    }
}
