// Stand-in for the mini-game SDK: access to the setup configuration (app id, host, ad ids).
package com.cmcm.cmgame;

/** The configuration the host gave to {@link a_2#a}; null before setup. */
public final class GameConfig {
    private GameConfig() {
    }

    public static com.cmcm.cmgame.gamedata.a_2 getAppInfo() {
        return a_2.getConfig();
    }
}
