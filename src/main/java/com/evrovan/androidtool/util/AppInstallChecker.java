package com.evrovan.androidtool.util;

import android.content.Context;

/** Tells whether a package is installed. */
public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        return AppUtil.isInstalled(context, packageName);
    }
}
