package com.evrovan.androidtool.model;

import com.evrovan.androidtool.interfaces.DisplayItem;
import com.google.gson.JsonObject;

/** One app row of the recommend feed. */
public class BaseItemBean extends AppEntityBean implements DisplayItem {

    public static final int ITEM_TYPE_APP = 0;

    public String filter;

    public String ad_image;

    public JsonObject minfo;

    @Override
    public int getItemType() {
        return ITEM_TYPE_APP;
    }
}
