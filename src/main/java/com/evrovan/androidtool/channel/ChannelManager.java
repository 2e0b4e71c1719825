package com.evrovan.androidtool.channel;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.util.PreferenceUtil;

/**
 * Whether the partner-channel features are switched on for this install; kept in preferences.
 */
public class ChannelManager {

    private static final String KEY_CHANNEL_ENABLED = "channel_features_enabled";

    private static ChannelManager sInstance;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelManager();
        }
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        PreferenceUtil.putBoolean(MobileTools.getInstance(), KEY_CHANNEL_ENABLED, enabled);
    }
}
