package com.evrovan.androidtool.home;

import android.content.Context;

/** Banner header of a recommend tab, named after the tab's page. */
public class MainHeaderView extends BannerHeaderView {

    public MainHeaderView(Context context, String curPage) {
        super(context, curPage);
    }
}
