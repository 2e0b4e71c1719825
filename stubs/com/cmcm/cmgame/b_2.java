// Stand-in for the mini-game SDK: listener told when a game in the list was clicked.
package com.cmcm.cmgame;

/** Registered with {@link a_2#a(b_2)}, removed on the fragment's destroy. */
public interface b_2 {
    void gameClickCallback(String gameId, String gameName);
}
