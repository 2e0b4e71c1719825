package com.evrovan.androidtool.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Starts the long-running services, and before O restarts them on screen-on and unlock. */
public class ServiceStarter {

    private BroadcastReceiver mReceiver;

    public void startServices(Context context) {
        try {
            CoreService.startService(context);
        } catch (Exception e) {
        }
        try {
            NotifyWeatherService.start(context);
        } catch (Exception e) {
        }
    }

    public synchronized void register(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                startServices(ctx.getApplicationContext());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        try {
            context.registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            mReceiver = null;
        }
    }

    public synchronized void unregister(Context context) {
        if (mReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        mReceiver = null;
    }
}
