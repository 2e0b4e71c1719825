// Stand-in for the mini-game SDK: listener told when the game account token changed.
package com.cmcm.cmgame;

/** Registered with {@link a_2#a(d_2)}, removed on the fragment's destroy. */
public interface d_2 {
    void onGameAccount(String token);
}
