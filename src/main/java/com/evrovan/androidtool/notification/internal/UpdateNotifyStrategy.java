package com.evrovan.androidtool.notification.internal;

import android.content.Context;

/** Decides when UpdateNotifyCenter checks for updates and runs the check. */
public interface UpdateNotifyStrategy {

    /** Time (ms) of the next timer wake. */
    long getWakeUpTime(Context context);

    boolean shouldInvoke(Context context, UpdateNotifyCenter.WakeType type);

    void invoke(Context context, UpdateNotifyCenter.WakeType type, UpdateNotifyCenter.UpdateNotifyInvokeListener listener);
}
