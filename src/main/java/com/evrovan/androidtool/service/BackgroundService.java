package com.evrovan.androidtool.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.androidtool.appmanage.LocalPackageManager;

/** Refreshes the installed-package list off the main thread when the app comes forward, at most every ten minutes. */
public class BackgroundService extends Service {

    private static final long MIN_INTERVAL = 10 * 60 * 1000L;

    private static long sLastRun;

    public static void start(Context context) {
        try {
            context.startService(new Intent(context, BackgroundService.class));
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        long now = System.currentTimeMillis();
        if (now - sLastRun < MIN_INTERVAL) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        sLastRun = now;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalPackageManager.getInstance().refreshAllPackage();
                } catch (Exception e) {
                }
                stopSelf(startId);
            }
        }, "BackgroundService").start();
        return START_NOT_STICKY;
    }
}
