package com.evrovan.androidtool.notification.internal;

import android.content.Context;

import com.evrovan.androidtool.notification.NotificationStatusListener;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;

/**
 * Checks for updates at most once per interval, only online and with update notifications on.
 */
public class DefaultUpdateStrategy implements UpdateNotifyStrategy {

    static final long INTERVAL = 8 * 60 * 60 * 1000L;
    private static final long RETRY_DELAY = 30 * 60 * 1000L;
    private static final String KEY_LAST_INVOKE = "update_notify_last_invoke_time";

    @Override
    public long getWakeUpTime(Context context) {
        long now = System.currentTimeMillis();
        long next = PreferenceUtil.getLong(context, KEY_LAST_INVOKE, 0) + INTERVAL;
        return next > now ? next : now + RETRY_DELAY;
    }

    @Override
    public boolean shouldInvoke(Context context, UpdateNotifyCenter.WakeType type) {
        if (!SettingManager.getUpdateNotification(context) || !NetworkUtil.isOnline(context)) {
            return false;
        }
        long last = PreferenceUtil.getLong(context, KEY_LAST_INVOKE, 0);
        return System.currentTimeMillis() - last >= INTERVAL;
    }

    @Override
    public void invoke(final Context context, UpdateNotifyCenter.WakeType type, UpdateNotifyCenter.UpdateNotifyInvokeListener listener) {
        PreferenceUtil.putLong(context, KEY_LAST_INVOKE, System.currentTimeMillis());
        new UpdateNotifyTask().start(context, new NotificationStatusListener() {
            @Override
            public void onNotFitRequire() {
            }

            @Override
            public void onFail() {
                // lets the next wake try again instead of waiting a whole interval
                PreferenceUtil.putLong(context, KEY_LAST_INVOKE, 0);
            }
        }, type == UpdateNotifyCenter.WakeType.GAME, true);
    }
}
