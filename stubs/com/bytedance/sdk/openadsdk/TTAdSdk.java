// Stand-in for the TT ad SDK (older package): the entry point; init succeeds at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Holds the one manager; {@link #init} always succeeds. */
public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static synchronized void init(Context context, TTAdConfig config) {
        if (manager == null) {
            manager = new TTAdManager(config);
        }
    }

    /** Throws until {@link #init} has run. */
    public static synchronized TTAdManager getAdManager() {
        if (manager == null) {
            throw new IllegalStateException("TTAdSdk is not initialized");
        }
        return manager;
    }
}
