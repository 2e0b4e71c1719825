package com.evrovan.udp.push.util;

import android.content.Context;
import android.util.Log;

import com.evrovan.udp.push.common.Constants;

/** Push SDK logging; silent unless ENABLE_LOG. */
public class LogUtil {

    public static final boolean ENABLE_LOG = Constants.DEBUG;

    private static final String TAG = "PushSDK";

    public static void log4Console(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** level 0 is an error, anything else information. */
    public static String getLogMsg(int level, String msg) {
        return (level == 0 ? "[E] " : "[I] ") + msg;
    }

    public static void logNative(Context context, String msg) {
        if (ENABLE_LOG) {
            String pkg = context == null ? "" : context.getPackageName();
            Log.i(TAG, pkg + " " + msg);
        }
    }
}
