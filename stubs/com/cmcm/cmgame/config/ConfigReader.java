// Stand-in for the mini-game SDK: reads its cloud configuration values.
package com.cmcm.cmgame.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cmgame.utils.AppContext;

/**
 * Values are kept per category in SharedPreferences under "section.key"; with no stored value
 * (or before setup) the caller's default is returned.
 */
public final class ConfigReader {
    private ConfigReader() {
    }

    private static SharedPreferences prefs(int category) {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences("cmgame_config_" + category, Context.MODE_PRIVATE);
    }

    public static String getString(int category, String section, String key, String defValue) {
        SharedPreferences prefs = prefs(category);
        return prefs == null ? defValue : prefs.getString(section + "." + key, defValue);
    }

    public static long getLong(int category, String section, String key, long defValue) {
        SharedPreferences prefs = prefs(category);
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getLong(section + "." + key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
}
