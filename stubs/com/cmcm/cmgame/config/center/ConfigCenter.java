// Stand-in for the mini-game SDK: registry of listeners to its cloud configuration.
package com.cmcm.cmgame.config.center;

import com.cmcm.cmgame.config.listener.ConfigChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the configuration listeners and tells them when a category changed. */
public final class ConfigCenter {
    private static final ConfigCenter INSTANCE = new ConfigCenter();
    private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ConfigCenter() {
    }

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public void registerListener(ConfigChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every listener, in order, until one consumes the change. */
    public void notifyChanged(int category, boolean fromServer) {
        for (ConfigChangeListener listener : listeners) {
            if (listener.onConfigChanged(category, fromServer)) {
                return;
            }
        }
    }
}
