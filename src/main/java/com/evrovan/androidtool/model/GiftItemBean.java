package com.evrovan.androidtool.model;

import android.text.TextUtils;

import com.evrovan.androidtool.home.branch.GiftAppEntry;
import com.evrovan.androidtool.interfaces.DisplayItem;

/** Feed slot for a gift card. */
public class GiftItemBean implements DisplayItem {

    public String type;

    public GiftAppEntry gift;

    public int err;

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
