// Stand-in for the mini-game SDK: listener told when information given when a game exits.
package com.cmcm.cmgame;

/** Registered with {@link a_2#a(f_2)}, removed on the fragment's destroy. */
public interface f_2 {
    void gameExitInfoCallback(String info);
}
