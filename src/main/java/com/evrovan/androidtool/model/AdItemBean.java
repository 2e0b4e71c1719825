package com.evrovan.androidtool.model;

import com.evrovan.androidtool.interfaces.DisplayItem;

/** Feed slot for an express ad. */
public class AdItemBean implements DisplayItem {

    public static final int ITEM_TYPE_AD = 23;

    public String adType;

    public AdItemBean(String adType) {
        this.adType = adType;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_AD;
    }
}
