package com.evrovan.androidtool.setup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Passes install notices to open screens (register), or to the service (addListener) when none is open. */
public class InstallWatcher {

    private static InstallWatcher sInstance;

    private final List<InstallListener> mScreens = new ArrayList<InstallListener>();
    private final List<InstallListener> mServices = new ArrayList<InstallListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized InstallWatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstallWatcher();
        }
        return sInstance;
    }

    public synchronized void register(InstallListener listener) {
        if (listener != null && !mScreens.contains(listener)) {
            mScreens.add(listener);
        }
    }

    public synchronized void unregister(InstallListener listener) {
        mScreens.remove(listener);
    }

    public synchronized void addListener(InstallListener listener) {
        if (listener != null && !mServices.contains(listener)) {
            mServices.add(listener);
        }
    }

    public synchronized void removeListener(InstallListener listener) {
        mServices.remove(listener);
    }

    public void notifyInstall() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<InstallListener> targets;
                synchronized (InstallWatcher.this) {
                    targets = new ArrayList<InstallListener>(mScreens.isEmpty() ? mServices : mScreens);
                }
                for (InstallListener listener : targets) {
                    listener.onInstallfinish();
                }
            }
        });
    }
}
