/*
 * Relays an install-finished signal through a system broadcast. sendInstallFinish broadcasts
 * ACTION_INSTALL_FINISH from the application context, and the receiver registered in the
 * constructor calls onInstallfinish on each listener added so far. The single instance is created
 * on the first getInstance call and keeps its context and listener list for the life of the
 * process.
 */
package com.evrovan.androidtool.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovan.androidtool.setup.InstallListener;
import com.evrovan.androidtool.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class InstallFinishBroadcastManager {
    public static final String ACTION_INSTALL_FINISH = "com.evrovan.androidtool.installfinish";

    public static InstallFinishBroadcastManager instance;
    private Context appContext;
    /**
     * Walks the listener list on the thread that delivers the broadcast, so a listener should not
     * add or remove listeners from inside onInstallfinish while this loop runs.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("SetupRec", "InstallfinishBroadcastManager  onReceive");
            for (InstallListener l : listeners) {
                LogUtil.d("SetupRec", "InstallfinishBroadcastManager  onInstallfinish");
                (l).onInstallfinish();
            }
        }
    };

    private List<InstallListener> listeners;


    private InstallFinishBroadcastManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.listeners = new ArrayList<InstallListener>(6);
        // Registering on the application context ties the receiver to the process rather than to
        // whatever component's context was passed in.
        appContext.registerReceiver(receiver, new IntentFilter(ACTION_INSTALL_FINISH));
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static InstallFinishBroadcastManager getInstance(Context context) {
        if (null != instance) {
            return instance;
        }
        if (null != instance) {
            return instance;
        }
        instance = new InstallFinishBroadcastManager(context);
        return instance;
    }

    public void sendInstallFinish() {
        Intent intent = new Intent(ACTION_INSTALL_FINISH);
        appContext.sendBroadcast(intent);
    }

    public void addListener(InstallListener l) {
        listeners.add(l);
    }

    public void removeListener(InstallListener l) {
        listeners.remove(l);
    }
}
