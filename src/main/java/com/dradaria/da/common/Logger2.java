package com.dradaria.da.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/** Logging, event storage and network checks of the points tracker. */
public class Logger2 {

    private static boolean verbose() {
        return Log.isLoggable(Constants2.LOG_TAG, Log.DEBUG);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (verbose()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (verbose()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    /** Stores one (already encrypted) event until it is sent. */
    public static void saveEvent(Context context, String eventName, byte[] eventData) {
        if (context == null || eventData == null) {
            return;
        }
        EventDatabase db = EventDatabase.getInstance(context);
        db.open();
        try {
            db.addEvent(eventName, eventData);
        } finally {
            db.close();
        }
    }

    public static void saveConfigInfo(Context context, String configInfo) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("ry", Context.MODE_PRIVATE).edit()
                .putString("config_info", configInfo).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
