// Stand-in for the mini-game SDK: tells cards when the cube page's visibility state changed.
package com.cmcm.cmgame.common.view.cubeview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the cards' listeners; setState passes each new state to them (0 means no change). */
public final class CubeViewVisibilityHelper {
    private static final CubeViewVisibilityHelper INSTANCE = new CubeViewVisibilityHelper();
    private final List<OnStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }

    private CubeViewVisibilityHelper() {
    }

    public static CubeViewVisibilityHelper getInstance() {
        return INSTANCE;
    }

    public void addListener(OnStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void setState(int state) {
        for (OnStateChangeListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }
}
