package com.evrovan.udp.push.prefs;

import android.content.Context;

/** Reads and writes single values in a named private preferences file. */
public class BasePreferences {

    public static void writeBoolPrefs(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).apply();
    }

    public static boolean readBoolPrefs(Context context, String fileName, String key,
            boolean defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static void writeStringPrefs(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }

    public static String readStringPrefs(Context context, String fileName, String key,
            String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }
}
