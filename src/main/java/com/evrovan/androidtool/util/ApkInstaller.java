package com.evrovan.androidtool.util;

/** Installs an apk file that has no app entry (e.g. the app's own update). */
public class ApkInstaller {

    public static boolean install(String filePath) {
        return SetupHelper.getInstance().install(filePath, 0, false);
    }
}
