package com.evrovan.androidtool.notification.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.notification.NotificationReceiver;

/** Schedules the next update-notification check once a notification has been shown. */
public class NotificationCenter {

    private static NotificationCenter sInstance;

    public static synchronized NotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationCenter();
        }
        return sInstance;
    }

    /** Same request code and intent as UpdateNotifyCenter's alarm, so it replaces that one. */
    public void startAlarm() {
        Context context = MobileTools.getInstance();
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) {
            return;
        }
        Intent intent = new Intent(NotificationReceiver.ACTION_UPDATE_NOTIFICATION);
        intent.setClassName(context.getPackageName(), NotificationReceiver.class.getName());
        try {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DefaultUpdateStrategy.INTERVAL,
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception e) {
        }
    }
}
