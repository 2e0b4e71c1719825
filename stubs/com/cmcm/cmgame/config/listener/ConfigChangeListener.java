// Stand-in for the mini-game SDK: listener told when its cloud configuration changed.
package com.cmcm.cmgame.config.listener;

/** Returns true when the listener has consumed the change. */
public interface ConfigChangeListener {
    boolean onConfigChanged(int category, boolean fromServer);
}
