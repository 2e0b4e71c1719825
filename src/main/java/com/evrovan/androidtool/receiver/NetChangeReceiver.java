package com.evrovan.androidtool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.androidtool.event.NetChangeEvent;
import com.evrovan.androidtool.service.NetChangeService;

import de.greenrobot.event.EventBus;

/**
 * Connectivity changes: posts NetChangeEvent when the connected state changes, and starts the
 * network-change work once the device is back online.
 */
public class NetChangeReceiver extends BroadcastReceiver {

    private static Boolean sLastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = isConnected(context);
        boolean initial = isInitialStickyBroadcast();
        synchronized (NetChangeReceiver.class) {
            if (sLastConnected != null && sLastConnected == connected) {
                return;
            }
            sLastConnected = connected;
        }
        if (initial) {
            return;
        }
        EventBus.getDefault().post(new NetChangeEvent(connected));
        if (connected) {
            NetChangeService.start(context);
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
