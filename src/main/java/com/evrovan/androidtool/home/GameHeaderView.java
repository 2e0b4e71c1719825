package com.evrovan.androidtool.home;

import android.content.Context;

/** Banner header of the game recommend tab. */
public class GameHeaderView extends BannerHeaderView {

    public GameHeaderView(Context context) {
        super(context, "gam.recommend");
    }
}
