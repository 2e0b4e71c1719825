package com.evrovan.androidtool.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * Checks the device for signs of an emulator, root or USB debugging. The result is a bit mask
 * written as a decimal string: 1 emulator, 2 rooted, 4 adb enabled; "0" means none was found.
 */
public class DeviceChecker {

    private static DeviceChecker sInstance;
    private final Context context;
    private String result;

    private DeviceChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceChecker(context);
        }
        return sInstance;
    }

    public synchronized String getCheckResult() {
        if (result == null) {
            int flags = 0;
            if (isEmulator()) {
                flags |= 1;
            }
            if (isRooted()) {
                flags |= 2;
            }
            if (isAdbEnabled()) {
                flags |= 4;
            }
            result = String.valueOf(flags);
        }
        return result;
    }

    private boolean isEmulator() {
        String fp = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        return fp.startsWith("generic") || fp.contains("emulator") || model.contains("Emulator")
                || model.contains("Android SDK built for") || String.valueOf(Build.HARDWARE).contains("goldfish")
                || String.valueOf(Build.HARDWARE).contains("ranchu") || String.valueOf(Build.PRODUCT).contains("sdk");
    }

    static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean isAdbEnabled() {
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }
}
