// Stand-in for the home-screen shortcut library: whether the launcher lets the app add shortcuts.
package com.cmcm.shortcut.permission;

import android.content.Context;
import android.support.v4.content.pm.ShortcutManagerCompat;

/** 0 when the launcher takes pin-shortcut requests, -1 (denied) when it does not. */
public final class ShortcutPermissionUtils {
    private ShortcutPermissionUtils() {
    }

    public static int checkPermission(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context) ? 0 : -1;
    }
}
