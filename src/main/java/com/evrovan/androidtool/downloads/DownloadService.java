package com.evrovan.androidtool.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while downloads run. It loads the stored tasks when created and stops
 * itself once nothing is waiting or transferring.
 */
public class DownloadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.getInstance().loadDownloadInfos(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DownloadManager.getInstance().queryDownloadCountStrict() == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
