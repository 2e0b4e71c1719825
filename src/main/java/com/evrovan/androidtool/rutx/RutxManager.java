package com.evrovan.androidtool.rutx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evrovan.androidtool.service.CoreService;

/**
 * Keeps the core service running before Android O: start() starts it now and sets an inexact
 * repeating alarm that starts it again every 15 minutes.
 */
public class RutxManager {

    private static final long INTERVAL_MS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    private static RutxManager sInstance;
    private Context context;
    private boolean started;

    public static synchronized RutxManager getInstance() {
        if (sInstance == null) {
            sInstance = new RutxManager();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized void start() {
        if (context == null || started) {
            return;
        }
        started = true;
        CoreService.startIfBeforeO(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, CoreService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL_MS,
                INTERVAL_MS, pi);
    }
}
