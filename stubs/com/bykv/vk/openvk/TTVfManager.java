// Stand-in for the TT ad SDK: hands out ad loaders.
package com.bykv.vk.openvk;

import android.content.Context;

/** Made by {@link TTVfSdk#init}; creates {@link TTVfNative} loaders. */
public class TTVfManager {
    private final Context appContext;
    private final TTVfConfig config;

    TTVfManager(Context appContext, TTVfConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    public TTVfNative createVfNative(Context context) {
        return new TTVfNative(context != null ? context : appContext);
    }
}
