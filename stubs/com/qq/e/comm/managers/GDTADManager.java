// Stand-in for the GDT ad SDK: SDK setup; init succeeds at once.
package com.qq.e.comm.managers;

import android.content.Context;

/** Holds the app id; {@link #initWith} always succeeds. */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initWith(Context context, String appId) {
        this.appId = appId;
        return true;
    }
}
