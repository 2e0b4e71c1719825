// Stand-in for the mini-game SDK: listener told when time spent playing a game.
package com.cmcm.cmgame;

/** Registered with {@link a_2#a(c_2)}, removed on the fragment's destroy. */
public interface c_2 {
    void gamePlayTimeCallback(String gameId, int seconds);
}
