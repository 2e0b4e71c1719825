package com.evrovan.androidtool.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Root detection, app launching, and the set of packages this app sent to the installer. */
public class AppInstallUtil {

    private static final Set<String> sSetupPackages = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isRoot() {
        return DeviceChecker.isRooted();
    }

    /** Starts the app's launcher activity; false when it has none. */
    public static boolean openApp(String packageName) {
        Context context = MobileTools.getInstance();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean launchApp(String packageName) {
        return openApp(packageName);
    }

    /** Records a package handed to the installer by SetupHelper. */
    static void markSetupPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            sSetupPackages.add(packageName);
        }
    }

    /** True once for a package SetupHelper sent to the installer. */
    public static boolean isSetupPackage(String packageName) {
        return packageName != null && sSetupPackages.remove(packageName);
    }
}
