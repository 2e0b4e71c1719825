package com.evrovan.androidtool.util;

import android.content.Context;
import android.os.Build;

/** The "install unknown apps" permission, which exists from Android O on. */
public class InstallPermissionUtil {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean hasPermission(Context context) {
        if (!isSupported()) {
            return true;
        }
        try {
            return context.getPackageManager().canRequestPackageInstalls();
        } catch (Exception e) {
            return false;
        }
    }
}
