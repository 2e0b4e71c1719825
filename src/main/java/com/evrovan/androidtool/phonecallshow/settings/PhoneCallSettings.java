package com.evrovan.androidtool.phonecallshow.settings;

import android.content.Context;

import com.evrovan.androidtool.util.PreferenceUtil;

/** The user's switch for the incoming-call display. */
public class PhoneCallSettings {

    private static final String KEY_ENABLED = "phone_call_show_enabled";

    public static boolean isEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, KEY_ENABLED, enabled);
    }
}
