package com.evrovan.androidtool.view.multi;

import com.evrovan.androidtool.interfaces.DisplayItem;
import com.evrovan.androidtool.model.HugeItemBean;

/** A list group shown as a hollow card (a HollowView row) for its card bean. */
public class HollowGroupItem implements DisplayItem {

    public HugeItemBean itemBean;

    public HollowGroupItem(HugeItemBean itemBean) {
        this.itemBean = itemBean;
    }

    @Override
    public int getItemType() {
        return itemBean.getItemType();
    }
}
