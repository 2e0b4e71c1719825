package cn.dradaria.accountsdk.common;

import android.util.Log;

/** Log helper of the account SDK; prints only while the log flag given at init is on. */
public class SDKLogUtils {

    private static final String TAG = "AccountSDK";

    public static boolean DEBUG = false;

    public static void setLogFlag(boolean enable) {
        DEBUG = enable;
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
