package com.evrovan.androidtool.shortcut.permission;

import android.content.Context;
import android.support.v4.content.pm.ShortcutManagerCompat;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/** Re-reads the shortcut permission on every screen resume and reports when the user changed it. */
public class PermissionHelper {

    public static void checkPermission() {
        Context context = MobileTools.getInstance();
        if (context == null) {
            return;
        }
        boolean supported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);
        boolean stored = PreferenceUtil.getBoolean(context, ShortcutPermissionUtil.KEY_SHORTCUT_SUPPORTED, supported);
        if (stored != supported) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", supported ? "1" : "0");
            PingbackSender.send("shortcut_permission_changed", map);
        }
        PreferenceUtil.putBoolean(context, ShortcutPermissionUtil.KEY_SHORTCUT_SUPPORTED, supported);
    }
}
