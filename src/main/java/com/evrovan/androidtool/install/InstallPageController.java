/*
 * Collects install records to be shown as pending, skipping packages on a stored hide list.
 * addPendingInstall tags each record with its download task id, sets hasPending and broadcasts the
 * install-finish signal so listeners can react. The hide list is a static field that setUnshowList
 * replaces and saves to SharedPreferences and that loadUnshowList restores from them.
 * pendingRecords, hasPending and unshowList are static, so all callers share one copy.
 */
package com.evrovan.androidtool.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstallPageController {
    public static List<InstallRecord> pendingRecords;
    public static boolean hasPending;

    public static final String PREFS_NAME = "unShowPkgList";
    public static final String KEY_UNSHOW = "unshow";
    public static List<String> unshowList;

    public static final InstallPageController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private InstallPageController() {
        // Runs once, when SingletonHolder is first loaded by getInstance; until then the static
        // pendingRecords is null.
        pendingRecords = new ArrayList<InstallRecord>(16);
    }

    public void addPendingInstall(Context context, String pkg, String label) {
        if (isUnshown(pkg)) {
            return;
        }
        // A matching download supplies the record's task id; a package with no task is recorded
        // with id 0.
        DownloadManager.DownloadTask dif = DownloadManager.getInstance().queryDownloadByPkgName(pkg);
        if (dif != null) {
            long id = dif.entry.getId();
            pendingRecords.add(new InstallRecord(pkg, label, id));
            hasPending = true;
            // The broadcast is sent after the record is added, so listeners reading pendingRecords
            // already see it.
            InstallFinishBroadcastManager.getInstance(context).sendInstallFinish();
            LogUtil.d("SetupRec", "InstallfinishPageController add");
        } else {
            pendingRecords.add(new InstallRecord(pkg, label, 0));
            hasPending = true;
            InstallFinishBroadcastManager.getInstance(context).sendInstallFinish();
            LogUtil.d("SetupRec", "InstallfinishPageController add 0");
        }
    }

    private boolean isUnshown(String pkg) {
        // With no list loaded or set yet, no package is hidden.
        if (unshowList == null || unshowList.isEmpty()) {
            return false;
        }
        return unshowList.contains(pkg);
    }

    public static void setUnshowList(Context context, List<String> list) {
        // An empty list leaves both the in-memory list and the stored list unchanged.
        if (list.isEmpty()) return;
        unshowList = list;
        saveUnshowList(context, list);
    }

    public static void saveUnshowList(Context context, List<String> list) {
        // putStringSet stores a set, so duplicates and order are lost; a reload gives the set's
        // iteration order.
        HashSet<String> set = new HashSet<String>(list);
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // putStringSet needs API 11 (Honeycomb); below that nothing is saved, although
        // setUnshowList has already replaced the in-memory list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sp.edit().putStringSet(KEY_UNSHOW, set).apply();
        }
    }

    public static void loadUnshowList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (sp != null) {
                Set<String> sharedSet = sp.getStringSet(KEY_UNSHOW, null);
                // nothing has been saved yet
                if (sharedSet != null) {
                    // Copying into a new list keeps later use of unshowList apart from the set
                    // that getStringSet returned.
                    unshowList = new ArrayList<String>(sharedSet);
                }
            }
        }
    }

    /**
     * Class initialization creates INSTANCE once and only on first access, so no explicit locking
     * is needed.
     */
    private static class SingletonHolder {
        private static final InstallPageController INSTANCE = new InstallPageController();
    }
}
