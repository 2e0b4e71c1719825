// Stand-in for the TT ad SDK: the entry point; init succeeds at once.
package com.bykv.vk.openvk;

import android.content.Context;

/** Holds the one manager; {@link #init} always succeeds. */
public final class TTVfSdk {
    private static TTVfManager manager;

    private TTVfSdk() {
    }

    public static synchronized void init(Context context, TTVfConfig config) {
        if (manager == null) {
            manager = new TTVfManager(context.getApplicationContext(), config);
        }
    }

    /** Throws until {@link #init} has run, as the callers expect. */
    public static synchronized TTVfManager getVfManager() {
        if (manager == null) {
            throw new IllegalStateException("TTVfSdk is not initialized");
        }
        return manager;
    }
}
