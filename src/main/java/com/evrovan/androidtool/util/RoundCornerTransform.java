package com.evrovan.androidtool.util;

import android.content.Context;

/** Rounded corners of 8dp, for app icons. */
public class RoundCornerTransform extends RoundedCornerTransform {

    public RoundCornerTransform(Context context) {
        super(context, 8);
    }
}
