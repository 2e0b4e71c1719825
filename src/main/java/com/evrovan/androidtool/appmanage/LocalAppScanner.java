package com.evrovan.androidtool.appmanage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads package facts from apk files on storage.
 */
public class LocalAppScanner {

    /**
     * Null when the file is not a readable apk.
     */
    public static LocalAppInfo parseApkFile(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
        if (pi == null) {
            return null;
        }
        LocalAppInfo info = new LocalAppInfo();
        info.packageName = pi.packageName;
        info.versionCode = pi.versionCode;
        info.versionName = pi.versionName;
        ApplicationInfo ai = pi.applicationInfo;
        if (ai != null) {
            // The label can only be loaded once the archive is named as the source.
            ai.sourceDir = path;
            ai.publicSourceDir = path;
            CharSequence label = ai.loadLabel(pm);
            info.appName = label != null ? label.toString() : null;
        }
        return info;
    }
}
