package com.evrovan.androidtool.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** A stable id for this device: ANDROID_ID, or a random id generated once and stored. */
public class DeviceIdUtil {

    private static final String KEY_DEVICE_ID = "device_id_generated";

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }
        id = PreferenceUtil.getString(context, KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.putString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }
}
