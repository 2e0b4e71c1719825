package com.evrovan.androidtool.appmanage;

import com.evrovan.androidtool.MobileTools;

/**
 * Packages left out of the update check: the store itself, which updates through its own path.
 */
public class ForbidenPackage {

    public static boolean isForbidenPackage(String packageName) {
        return packageName != null && MobileTools.getInstance() != null
                && packageName.equals(MobileTools.getInstance().getPackageName());
    }
}
