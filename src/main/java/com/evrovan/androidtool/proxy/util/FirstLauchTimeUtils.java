package com.evrovan.androidtool.proxy.util;

import android.content.Context;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.util.PreferenceUtil;

/** Remembers when the app was first launched and adds it to request URLs. */
public class FirstLauchTimeUtils {

    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";

    /** The first launch time in ms; stored at the first call. */
    public static long getFirstLaunchTime() {
        Context context = MobileTools.getInstance();
        long time = PreferenceUtil.getLong(context, KEY_FIRST_LAUNCH_TIME, 0);
        if (time <= 0) {
            time = System.currentTimeMillis();
            PreferenceUtil.putLong(context, KEY_FIRST_LAUNCH_TIME, time);
        }
        return time;
    }

    /** "&first_launch_time=<ms>", to be appended to a URL that already has a query. */
    public static String getUrlAppend() {
        return "&first_launch_time=" + getFirstLaunchTime();
    }
}
