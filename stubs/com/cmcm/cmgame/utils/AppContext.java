// Stand-in for the mini-game SDK: access to the application context handed over at setup.
package com.cmcm.cmgame.utils;

import android.content.Context;

/** The application the host gave to {@code com.cmcm.cmgame.a_2.a(...)}; null before setup. */
public final class AppContext {
    private AppContext() {
    }

    public static Context getContext() {
        return com.cmcm.cmgame.a_2.getApplication();
    }
}
