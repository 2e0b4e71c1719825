package com.evrovan.androidtool.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed packages. When the full list is too large to transfer in one call, the packages are
 * read one by one from the installed applications instead.
 */
public class PackageInfoUtils {

    public static List<PackageInfo> getInstalledPackages(Context context, PackageManager pm, int flags) {
        try {
            return pm.getInstalledPackages(flags);
        } catch (RuntimeException e) {
            List<PackageInfo> result = new ArrayList<>();
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                try {
                    result.add(pm.getPackageInfo(app.packageName, flags));
                } catch (PackageManager.NameNotFoundException ignored) {
                    // uninstalled meanwhile
                }
            }
            return result;
        }
    }
}
