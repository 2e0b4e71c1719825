/*
 * Collects packages installed during the session into a static list, skipping any listed in
 * unShowPkgs. That list is stored as a string set in SharedPreferences. recordInstall appends an
 * AppRecInfo, sets hasNewInstall and notifies InstallWatcher. loadUnShowList fills unShowPkgs from
 * storage, and updateUnShowList fills it from the caller.
 */
package com.evrovan.androidtool.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetupRecorder {
    /**
     * Static, but created by the private constructor, so it is null until getInstance is first
     * called.
     */
    public static List<AppRecInfo> records;
    public static List<String> unShowPkgs;
    public static boolean hasNewInstall;
    public static final String PREFS_NAME ="unShowPkgList";
    public static final String KEY_UNSHOW = "unshow";

    /**
     * The holder class loads on the first getInstance call, so class initialisation creates the
     * single instance lazily and only once.
     */
    private static class InstanceHolder {
        private static final SetupRecorder INSTANCE = new SetupRecorder();
    }

    public static final SetupRecorder getInstance(){
        return SetupRecorder.InstanceHolder.INSTANCE;
    }

    private SetupRecorder() {
        records = new ArrayList<>(16);
    }

    public void recordInstall(Context context, String pkgName, String appName) {
        if (!isUnShown(pkgName)) {
            //Record
            DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownloadByPkgName(pkgName);
            if(task!=null) {
                long taskId = task.entry.getId();
                records.add(new AppRecInfo(pkgName, appName, taskId));
                hasNewInstall = true;
                InstallWatcher.getInstance(context).notifyInstall();
                LogUtil.d("SetupRec", "InstallfinishPageController add");
            }else {
                records.add(new AppRecInfo(pkgName, appName, 0L));
                hasNewInstall = true;
                InstallWatcher.getInstance(context).notifyInstall();
                LogUtil.d("SetupRec", "InstallfinishPageController add 0");
            }
        }
    }

    private boolean isUnShown(String pkgName) {
        // A null or empty list hides nothing.
        if (null!=unShowPkgs && !unShowPkgs.isEmpty()) {
            return unShowPkgs.contains(pkgName);
        }
        return false;
    }

    public static void updateUnShowList(Context context, List<String> unShowList) {
        // An empty list is ignored, keeping the previous list in memory and in storage; a
        // non-empty one is kept by reference, not copied.
        if (!unShowList.isEmpty()) {
            unShowPkgs = unShowList;
            saveUnShowList(context, unShowList);
        }
    }

    public static void saveUnShowList(Context context, List<String> unShowList) {
        // The HashSet drops duplicates and order, e.g. [a, b, a] is stored as {a, b}; nothing is
        // written below API 11.
        Set<String> set = new HashSet<>(unShowList);
        SharedPreferences mSharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mSharedPreferences.edit().putStringSet(KEY_UNSHOW, set).apply();
        }
    }

    public static void loadUnShowList(Context context) {
        if (context != null) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mSharedPreferences != null) {
                    Set<String> set = mSharedPreferences.getStringSet(KEY_UNSHOW, null);
                    // nothing saved yet
                    if (set != null) {
                        // The list comes back in the set's iteration order, not the order it was
                        // saved in; if no set was saved, unShowPkgs keeps its current value.
                        unShowPkgs = new ArrayList<>(set);
                    }
                }

            }
        }
    }
}
