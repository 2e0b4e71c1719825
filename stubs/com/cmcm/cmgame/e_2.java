// Stand-in for the mini-game SDK: listener told when an ad was shown or clicked inside a game.
package com.cmcm.cmgame;

/** Registered with {@link a_2#a(e_2)}, removed on the fragment's destroy. */
public interface e_2 {
    void onGameAdAction(String gameId, int adType, int adSourcePlace, String adSourceName);
}
