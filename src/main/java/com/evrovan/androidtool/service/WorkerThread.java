package com.evrovan.androidtool.service;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.PreferenceUtil;

import java.io.File;
import java.util.Locale;

/** CoreService loop: every half hour, once two hours have passed, measures device junk and refreshes the notification. */
public class WorkerThread extends Thread {

    public static volatile boolean running = false;

    private static final long LOOP_INTERVAL = 30 * 60 * 1000L;

    private final Context mContext;

    public WorkerThread(Context context) {
        super("WorkerThread");
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            while (!isInterrupted()) {
                if (PreferenceUtil.isScanTrash4Notification()) {
                    long size = measureTrash();
                    LogUtil.d("WorkerThread", "trash size " + size);
                    PreferenceUtil.setTrashSize(mContext, size);
                    PreferenceUtil.setNotificationLastScanTrashTime(System.currentTimeMillis());
                    PreferenceUtil.setShowNotificationShowScanTrashSize(true);
                    NotifyWeatherService.refresh(mContext);
                }
                Thread.sleep(LOOP_INTERVAL);
            }
        } catch (InterruptedException e) {
        } catch (Exception e) {
        } finally {
            running = false;
        }
    }

    private long measureTrash() {
        long size = sizeOf(mContext.getCacheDir()) + sizeOf(mContext.getExternalCacheDir());
        File storage = Environment.getExternalStorageDirectory();
        File[] apps = new File(storage, "Android/data").listFiles();
        if (apps != null) {
            for (File app : apps) {
                if (!app.getName().equals(mContext.getPackageName())) {
                    size += sizeOf(new File(app, "cache"));
                }
            }
        }
        size += apkSize(new File(storage, Environment.DIRECTORY_DOWNLOADS));
        return size;
    }

    private static long apkSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
