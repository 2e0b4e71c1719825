package com.evrovan.androidtool.view.multi;

import com.evrovan.androidtool.model.HugeItemBean;

/** A list group shown as a hollow card (a HollowView row) for its card bean. */
public class HollowGroupItem {

    public HugeItemBean itemBean;

    public HollowGroupItem(HugeItemBean itemBean) {
        this.itemBean = itemBean;
    }
}
