package com.evrovan.androidtool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the home or recent-apps key is pressed, going by the reason of
 * ACTION_CLOSE_SYSTEM_DIALOGS. Watching runs between start() and stop().
 */
public class HomeKeyWatcher {

    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentappsPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private HomeKeyListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(EXTRA_REASON);
            HomeKeyListener l = listener;
            if (reason == null || l == null) {
                return;
            }
            if (REASON_HOME.equals(reason)) {
                l.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                l.onRecentappsPressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!registered) {
            context.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public void stop() {
        if (registered) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            registered = false;
        }
    }
}
