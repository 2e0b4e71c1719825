package com.evrovan.androidtool.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** Size formatting for the clean pages, plus the two clean actions that are not plain file deletes. */
public class CleanSizeFormatter {

    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /** Splits a byte count into number and unit, e.g. 13107200 gives "12.5" and "MB". */
    public static SizeText format(Context context, long size) {
        if (size < 0) {
            size = 0;
        }
        if (size >= GB) {
            return new SizeText(String.format(Locale.US, "%.2f", size / (double) GB), "GB");
        } else if (size >= MB) {
            return new SizeText(String.format(Locale.US, "%.1f", size / (double) MB), "MB");
        } else {
            return new SizeText(String.valueOf(size / KB), "KB");
        }
    }

    /** The same as format, joined into one string such as "12.5MB". */
    public static String formatText(Context context, long size) {
        SizeText text = format(context, size);
        return text.value + text.suffix;
    }

    /** Asks the system to end the background processes of a package. */
    public static void killProcess(Context context, String packageName) {
        if (context == null || packageName == null || packageName.equals(context.getPackageName())) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.killBackgroundProcesses(packageName);
            }
        } catch (Exception e) {
        }
    }

    /** Empties this app's caches and every app cache folder readable under Android/data. */
    public static void clearCacheDirs(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        try {
            File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
            File[] apps = dataDir.listFiles();
            if (apps != null) {
                for (File app : apps) {
                    deleteContents(new File(app, "cache"));
                }
            }
        } catch (Exception e) {
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
