// Stand-in for the mini-game SDK: its log helper, written to the Android log.
package com.cmcm.cmgame.common.log;

import android.util.Log;

/** Writes the SDK's messages to the Android log under the caller's tag. */
public final class GameLog {
    private GameLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
