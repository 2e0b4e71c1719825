package com.evrovan.androidtool.home;

import android.content.Context;

/** Banner header of the online game tab. */
public class OnlineHeaderView extends BannerHeaderView {

    public OnlineHeaderView(Context context) {
        super(context, "gam.online");
    }
}
