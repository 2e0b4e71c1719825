package com.evrovan.androidtool.util;

import android.content.Context;

/** Rounded corners with the given radius in dp. */
public class RoundedCornersTransformation extends RoundedCornerTransform {

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
