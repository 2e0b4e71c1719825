// Stand-in for the TT ad SDK (older package): the manager made by init.
package com.bytedance.sdk.openadsdk;

/** Made by {@link TTAdSdk#init}; keeps the configuration. */
public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }
}
