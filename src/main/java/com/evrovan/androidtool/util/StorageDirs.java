package com.evrovan.androidtool.util;

import android.content.Context;

import com.evrovan.androidtool.MobileTools;

import java.io.File;

/** The app's private working folders, created on first use. */
public class StorageDirs {

    /** General working folder for temporary files. */
    public static File getDir() {
        return ensure(new File(StorageUtil.getDataDir(), "work"));
    }

    /** The app's cache folder. */
    public static File getCacheDir() {
        Context context = MobileTools.getInstance();
        return ensure(context != null ? context.getCacheDir() : new File(StorageUtil.getDataDir(), "cache"));
    }

    /** Folder for apk files the app keeps itself. */
    public static File getApkDir() {
        return ensure(new File(StorageUtil.getDataDir(), "apk"));
    }

    private static File ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
