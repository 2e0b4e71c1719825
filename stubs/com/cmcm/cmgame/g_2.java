// Stand-in for the mini-game SDK: listener told when the game list is ready.
package com.cmcm.cmgame;

/** Registered with {@link a_2#a(g_2)}, removed on the fragment's destroy. */
public interface g_2 {
    void onGameListReady();
}
