package com.evrovan.androidtool.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evrovan.androidtool.service.CoreService;

/**
 * Binds the app to CoreService so the service runs as long as the app's process does.
 */
public class ServiceBinder {

    private static ServiceBinder sInstance;

    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private ServiceBinder() {
    }

    public static synchronized ServiceBinder getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceBinder();
        }
        return sInstance;
    }

    /** Binds once; later calls do nothing while the binding holds. */
    public synchronized void bind(Context context) {
        if (mBound || context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            mBound = app.bindService(new Intent(app, CoreService.class), mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            mBound = false;
        }
    }
}
