package com.evrovan.androidtool.notification.activation;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.util.PreferenceUtil;

/** Decides whether the activation notification may be shown now: notifications on and a day since the last one. */
public class ActivationNotifyUtil {

    private static final long SHOW_INTERVAL = 24 * 60 * 60 * 1000L;

    public static boolean canActivationNotifyShow() {
        Context context = MobileTools.getInstance();
        if (context == null || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        return System.currentTimeMillis() - PreferenceUtil.getLastActivationNotifyShowTime() >= SHOW_INTERVAL;
    }
}
