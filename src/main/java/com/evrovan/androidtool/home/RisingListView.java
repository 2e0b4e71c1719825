package com.evrovan.androidtool.home;

import android.content.Context;

/** Rank list page for the rising chart. */
public class RisingListView extends RankListView {

    public RisingListView(Context context, String page) {
        super(context, page);
    }
}
