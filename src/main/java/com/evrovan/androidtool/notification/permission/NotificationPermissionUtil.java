package com.evrovan.androidtool.notification.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/** Checks whether the app may post notifications and guides the user to turn them on. */
public class NotificationPermissionUtil {

    /** 1 when notifications are enabled, 0 when not, as read by initNotificationEnable. */
    public static int permission = 0;

    private static final String KEY_LAUNCHER_CLEAN_GUIDE_TIME = "launcher_clean_guide_time";
    private static final String KEY_PERMISSION_DIALOG_TIME = "notification_permission_dialog_time_";
    private static final long GUIDE_INTERVAL = 3 * 24 * 60 * 60 * 1000L;
    private static final long OPPO_DIALOG_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

    public static boolean needNotificationPermission(Context context) {
        return context != null && !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void initNotificationEnable() {
        Context context = MobileTools.getInstance();
        if (context != null) {
            permission = needNotificationPermission(context) ? 0 : 1;
        }
    }

    public static void setLauncherCleanGuideTime(Context context, long time) {
        PreferenceUtil.putLong(context, KEY_LAUNCHER_CLEAN_GUIDE_TIME, time);
    }

    /**
     * Opens the launcher clean guide when enough junk was found and the guide has not been shown
     * for three days. Returns whether it was opened.
     */
    public static boolean isShowLauncherCleanGuide(Context context) {
        if (context == null) {
            return false;
        }
        long last = PreferenceUtil.getLong(context, KEY_LAUNCHER_CLEAN_GUIDE_TIME, 0);
        if (System.currentTimeMillis() - last < GUIDE_INTERVAL) {
            return false;
        }
        if (PreferenceUtil.getTrashSize(context) < ServerConfig.getTrashThresHold()) {
            return false;
        }
        try {
            Intent intent = new Intent(context, LauncherCleanGuideDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks the user to turn notifications on, at most once every three days per entry. from is
     * the entry: 2 the clean report, 3 the personal center.
     */
    public static void showNotificationPermission(final Activity activity, final int from) {
        if (activity == null || activity.isFinishing() || !needNotificationPermission(activity)) {
            return;
        }
        String key = KEY_PERMISSION_DIALOG_TIME + from;
        if (System.currentTimeMillis() - PreferenceUtil.getLong(activity, key, 0) < GUIDE_INTERVAL) {
            return;
        }
        PreferenceUtil.putLong(activity, key, System.currentTimeMillis());
        showPermissionDialog(activity, from);
    }

    public static void sendPermissionPingback(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", needNotificationPermission(context) ? "0" : "1");
        PingbackSender.send("notification_permission", map);
    }

    /**
     * On OPPO devices with notifications off, asks once a week to turn them on, in the first
     * activity that resumes after start-up.
     */
    public static void showOppoUpdateDialogWhenInitApp(Context context) {
        if (!(context instanceof Application) || !"oppo".equalsIgnoreCase(Build.MANUFACTURER)
                || !needNotificationPermission(context)) {
            return;
        }
        if (System.currentTimeMillis() - PreferenceUtil.getOppoInitAppDialogTime(context, 0) < OPPO_DIALOG_INTERVAL) {
            return;
        }
        final Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                PreferenceUtil.setOppoInitAppDialogTime(activity, System.currentTimeMillis());
                showPermissionDialog(activity, 1);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void showPermissionDialog(final Activity activity, final int from) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("from", String.valueOf(from));
        PingbackSender.send("notification_permission_dialog_show", map);
        try {
            new AlertDialog.Builder(activity)
                    .setTitle("开启通知")
                    .setMessage("开启通知权限，及时收到应用更新和垃圾清理提醒")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PingbackSender.send("notification_permission_dialog_ok", map);
                            openNotificationSettings(activity);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } catch (Exception e) {
        }
    }

    private static void openNotificationSettings(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
