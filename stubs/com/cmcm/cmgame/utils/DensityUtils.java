// Stand-in for the mini-game SDK: dp and pixel conversions.
package com.cmcm.cmgame.utils;

import android.content.Context;

/** Converts with the display density of the given context. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen width in dp. */
    public static float getScreenWidthDp(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density;
    }
}
