package com.evrovan.androidtool.shortcut.permission;

import android.content.Context;
import android.support.v4.content.pm.ShortcutManagerCompat;

import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/** Whether the launcher lets the app add home-screen shortcuts; the answer is stored and reported. */
public class ShortcutPermissionUtil {

    static final String KEY_SHORTCUT_SUPPORTED = "shortcut_pin_supported";

    public static boolean checkPermission(Context context) {
        if (context == null) {
            return false;
        }
        boolean supported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);
        PreferenceUtil.putBoolean(context, KEY_SHORTCUT_SUPPORTED, supported);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", supported ? "1" : "0");
        PingbackSender.send("shortcut_permission", map);
        return supported;
    }
}
