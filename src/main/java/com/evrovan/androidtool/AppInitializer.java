package com.evrovan.androidtool;

import android.content.Context;

import com.evrovan.androidtool.util.NetworkRequest;

/**
 * Makes sure the request queue exists before a screen uses it, once per process.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();
    private boolean initialized;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        if (NetworkRequest.getRequestQueue() == null) {
            NetworkRequest.init(context.getApplicationContext());
        }
    }
}
