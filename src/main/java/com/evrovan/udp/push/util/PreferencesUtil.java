package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Push settings files, named "<package>.<name>" (e.g. "<package>.push_service_setting"). */
public class PreferencesUtil {

    public static SharedPreferences getPreferences(Context context, String name) {
        return getPreferences(context, context.getPackageName(), name);
    }

    /** The file of packageName; context must belong to that package to read its data. */
    public static SharedPreferences getPreferences(Context context, String packageName, String name) {
        return context.getSharedPreferences(packageName + "." + name, Context.MODE_PRIVATE);
    }

    public static boolean getPushServiceEnabledStatus(Context context, boolean defValue) {
        return getPreferences(context, "push_service_setting")
                .getBoolean("push_service_enabled", defValue);
    }
}
