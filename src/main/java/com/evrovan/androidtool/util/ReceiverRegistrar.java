package com.evrovan.androidtool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.androidtool.shortcut.ShortcutHelper;

/**
 * Registers the receivers the core service keeps at run time: the delayed shortcut alarm
 * ("action_create_sc_delay", set by the main screen) triggers the shortcut check.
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
                }
            }
        };
        context.getApplicationContext().registerReceiver(sShortcutReceiver, new IntentFilter(ACTION_CREATE_SC_DELAY));
    }
}
