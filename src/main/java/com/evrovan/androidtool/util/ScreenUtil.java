package com.evrovan.androidtool.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes in pixels, and the heights of ad pictures (16:9). */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height of a 16:9 ad picture as wide as the given width. */
    public static int getAdPicHeight(int width) {
        return width * 9 / 16;
    }

    public static int getAdPicHeightForWidth(int width) {
        return getAdPicHeight(width);
    }

    /** Height of a 16:9 ad picture as wide as the screen. */
    public static int getAdPicHeight(Context context) {
        return getAdPicHeight(getScreenWidth(context));
    }

    public static int getFullScreenPicHeight(Context context) {
        return getAdPicHeight(getScreenWidth(context));
    }
}
