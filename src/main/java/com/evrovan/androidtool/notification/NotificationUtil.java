package com.evrovan.androidtool.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/** Posts and clears the app's notifications and tracks clicks on them. */
public class NotificationUtil {

    public static final String CHANNEL_ID = "mobiletool_default";

    /** Id of the one-off notification posted at first start on OPPO devices. */
    public static final int NOTIFY_ID_OPPO_INIT = 0x5001;

    private static final String KEY_LAST_ONGOING_TIME = "last_ongoing_notification_time";
    private static final long OPPO_NOTIFY_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

    public static void clearNotification(int id) {
        Context context = MobileTools.getInstance();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /** An ongoing (sticky) notification is allowed once per ongoing-push interval. */
    public static boolean isOngoingNotification() {
        Context context = MobileTools.getInstance();
        if (context == null) {
            return false;
        }
        long last = PreferenceUtil.getLong(context, KEY_LAST_ONGOING_TIME, 0);
        return System.currentTimeMillis() - last >= ServerConfig.getOngoingPushInterval();
    }

    public static void saveNotificationClickTime() {
        Context context = MobileTools.getInstance();
        if (context != null) {
            PreferenceUtil.putLong(context, KEY_LAST_ONGOING_TIME, System.currentTimeMillis());
        }
    }

    /** For an activity opened from one of our notifications: reports the click and removes it. */
    public static void checkIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(BaseActivity.INTENT_KEY_NOTIFY_ID)) {
            return;
        }
        int id = intent.getIntExtra(BaseActivity.INTENT_KEY_NOTIFY_ID, -1);
        if (id == -1) {
            return;
        }
        clearNotification(id);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        PingbackSender.send("notification_click", map);
    }

    /**
     * OPPO systems ask the user whether to allow notifications the first time an app posts one,
     * so one notification is posted at start-up, at most once a week.
     */
    public static void showOppoNotificationWhenInitApp(Context context) {
        if (context == null || !"oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        long last = PreferenceUtil.getOppoInitAppNotifyTime(context, 0);
        if (System.currentTimeMillis() - last < OPPO_NOTIFY_INTERVAL) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        show(context, NOTIFY_ID_OPPO_INIT, String.valueOf(appName), "开启通知，及时获取应用更新提醒", launch, false);
        PreferenceUtil.setOppoInitAppNotifyTime(context, System.currentTimeMillis());
    }

    /** Posts a plain notification; a click opens the given intent carrying the notification id. */
    public static void show(Context context, int id, String title, String text, Intent intent, boolean ongoing) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        NotificationCompat.Builder builder = builder(context, title, text, ongoing);
        if (intent != null) {
            intent.putExtra(BaseActivity.INTENT_KEY_NOTIFY_ID, id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        try {
            nm.notify(id, builder.build());
        } catch (Exception e) {
        }
    }

    /** A builder on the app's channel with the app icon, ready for content and actions. */
    public static NotificationCompat.Builder builder(Context context, String title, String text, boolean ongoing) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_more;
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing);
    }
}
