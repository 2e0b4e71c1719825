package com.evrovan.androidtool.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.clean.CleanSizeFormatter;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/**
 * On leaving the app, posts the clean-trash notification when enough junk was found, at most once a
 * day; on the delay alarm, creates the home-screen shortcuts the server allows.
 */
public class ShortcutHelper {

    /** notify_reason values read by CleanCacheActivity. */
    public static final int REASON_EXIT = 7;
    public static final int REASON_BACKGROUND = 8;

    private static final String KEY_LAST_NOTIFY_TIME = "clean_trash_exit_notify_time";
    private static final long NOTIFY_INTERVAL = 24 * 60 * 60 * 1000L;

    public static void handleExit(Activity activity, String from) {
        if (activity != null) {
            show(activity.getApplicationContext(), from, REASON_EXIT);
        }
    }

    public static void checkAndShow(Context context, String from) {
        if (context != null) {
            show(context.getApplicationContext(), from, REASON_BACKGROUND);
        }
    }

    /**
     * The delay alarm's home-screen shortcuts, each only where the server's sc_* setting allows it:
     * one-key clean (sc_clean_enable) and the game folder (sc_app_enable).
     */
    public static void createShortcuts(Context context) {
        if (context == null) {
            return;
        }
        if (PreferenceUtil.getInt(context, ServerConfig.CONFIG_SC_CLEAN_ENABLE, 0) == 1) {
            ShortcutChecker.createShortcut(context, OneKeyCleanTask.SHORTCUT_NAME,
                    OneKeyCleanTask.shortcutIntent(context), ShortcutChecker.appIcon(context), false);
        }
        ShortcutChecker.check(context);
    }

    private static void show(Context context, String from, int reason) {
        long trash = PreferenceUtil.getTrashSize(context);
        if (trash < ServerConfig.getTrashThresHold() || !PreferenceUtil.isShowNotificationShowScanTrashSize()) {
            return;
        }
        if (!ServerConfig.timeToCleanTrash()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - PreferenceUtil.getLong(context, KEY_LAST_NOTIFY_TIME, 0) < NOTIFY_INTERVAL) {
            return;
        }
        PreferenceUtil.putLong(context, KEY_LAST_NOTIFY_TIME, now);
        Intent intent = new Intent(context, CleanCacheActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("notify_reason", reason);
        String size = CleanSizeFormatter.formatText(context, trash);
        NotificationUtil.show(context, R.id.notification_clean_trash, "发现" + size + "垃圾",
                "点击立即清理，释放手机空间", intent, false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        map.put("from", from);
        PingbackSender.send("clean_trash_notify", map);
    }
}
