package com.evrovan.androidtool.util;

import android.content.Context;
import android.os.Environment;

import com.evrovan.androidtool.MobileTools;

import java.io.File;

/** Storage locations: the shared storage root and the app's private data folder. */
public class StorageUtil {

    /** Root of the primary shared storage, or the app's own files dir when none is mounted. */
    public static String getExternalStoragePath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return getDataDir().getAbsolutePath();
    }

    /** The storage root the app keeps its shared folders in. */
    public static String getStoragePath() {
        return getExternalStoragePath();
    }

    /** The storage root under which the app's own folder is created. */
    public static String getAppStoragePath() {
        return getExternalStoragePath();
    }

    /** The app's private files dir (created if needed). */
    public static File getDataDir() {
        Context context = MobileTools.getInstance();
        File dir = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"), "appstore");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
