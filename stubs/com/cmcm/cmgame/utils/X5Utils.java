// Stand-in for the mini-game SDK: tells whether the X5 web engine is in the app.
package com.cmcm.cmgame.utils;

/** The X5 engine is usable only when its classes are on the class path. */
public final class X5Utils {
    private X5Utils() {
    }

    public static boolean isX5Enabled() {
        try {
            Class.forName("com.tencent.smtt.sdk.QbSdk");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
