package com.evrovan.androidtool;

import android.content.Context;
import android.os.Build;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.SetupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Guide to allowing installs from unknown sources; the apks that waited for it are installed once
 * the user has allowed it.
 */
public class UnknownGuideDialog {

    private static final List<DownloadManager.DownloadTask> sPendingTasks = new ArrayList<DownloadManager.DownloadTask>();

    public static void installApks() {
        Context context = MobileTools.getInstance();
        List<DownloadManager.DownloadTask> tasks;
        synchronized (sPendingTasks) {
            if (sPendingTasks.isEmpty() || context == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !context.getPackageManager().canRequestPackageInstalls())) {
                return;
            }
            tasks = new ArrayList<DownloadManager.DownloadTask>(sPendingTasks);
            sPendingTasks.clear();
        }
        for (DownloadManager.DownloadTask task : tasks) {
            if (task.entry instanceof AppEntry && task.filePath != null && new File(task.filePath).exists()) {
                SetupHelper.getInstance().installApk((AppEntry) task.entry, task.filePath, false, 1);
            }
        }
    }
}
