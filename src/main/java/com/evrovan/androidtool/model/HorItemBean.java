package com.evrovan.androidtool.model;

import java.util.ArrayList;
import java.util.List;

/** Up to four feed apps grouped into one horizontal row with a two-line heading. */
public class HorItemBean extends BaseItemBean {

    public static final int ITEM_TYPE_HOR = 101;

    private List<BaseItemBean> apps;

    private String titleUp;

    private String titleDown;

    public HorItemBean(List<BaseItemBean> apps) {
        this.apps = apps != null ? apps : new ArrayList<BaseItemBean>();
    }

    public List<BaseItemBean> getApps() {
        return apps;
    }

    public String getTitleUp() {
        return titleUp;
    }

    public void setTitleUp(String titleUp) {
        this.titleUp = titleUp;
    }

    public String getTitleDown() {
        return titleDown;
    }

    public void setTitleDown(String titleDown) {
        this.titleDown = titleDown;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE_HOR;
    }
}
