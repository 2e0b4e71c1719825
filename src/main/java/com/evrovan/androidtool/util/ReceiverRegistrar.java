package com.evrovan.androidtool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;

import com.evrovan.androidtool.ChargeLockActivity;
import com.evrovan.androidtool.lockscreen.CommonLockScreenActivity;
import com.evrovan.androidtool.lockscreen.LockPrefs;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.shortcut.ShortcutHelper;

/**
 * Registers the receivers the core service keeps at run time: the delayed shortcut alarm
 * ("action_create_sc_delay", set by the main screen) triggers the shortcut check; screen off opens
 * the lock screen and power connected the charging lock, each when the server config turns it on.
 */
public class ReceiverRegistrar {

    public static final String ACTION_CREATE_SC_DELAY = "action_create_sc_delay";
    private static BroadcastReceiver sShortcutReceiver;

    /** Registers once per process, on the application context. */
    public static synchronized void register(Context context) {
        if (sShortcutReceiver != null || context == null) {
            return;
        }
        sShortcutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent != null && ACTION_CREATE_SC_DELAY.equals(intent.getAction())) {
                    ShortcutHelper.createShortcuts(c.getApplicationContext());
                    ShortcutHelper.checkAndShow(c.getApplicationContext(), "delay");
                } else if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    showLockScreen(c.getApplicationContext());
                } else if (intent != null && Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                        && ServerConfig.enableChargeLock(c)) {
                    c.startActivity(new Intent(c, ChargeLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CREATE_SC_DELAY);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        context.getApplicationContext().registerReceiver(sShortcutReceiver, filter);
    }

    /** With the lock screen on, the tools page shows up to its daily count, then the recommendation page. */
    private static void showLockScreen(Context c) {
        if (PreferenceUtil.getInt(c, ServerConfig.CONFIG_SC_LOCKSCREEN_ENABLE, 0) != 1) {
            return;
        }
        int type = !DateUtils.isToday(LockPrefs.getToolDate(c)) || LockPrefs.getToolCount(c) < ServerConfig.getLockToolMaxTimes(c)
                ? CommonLockScreenActivity.TYPE_LOCK_TOOL : CommonLockScreenActivity.TYPE_LOCK_REC;
        c.startActivity(new Intent(c, CommonLockScreenActivity.class).putExtra(CommonLockScreenActivity.EXTRA_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
