package com.evrovan.androidtool.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.androidtool.notification.internal.UpdateNotifyCenter;

/** Target of the update-notification alarm; hands it to UpdateNotifyCenter. */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_NOTIFICATION = "android.intent.action.UPDATE_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_UPDATE_NOTIFICATION.equals(intent.getAction())) {
            UpdateNotifyCenter.getInstance().onAlarm();
        }
    }
}
