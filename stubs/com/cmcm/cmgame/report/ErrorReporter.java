// Stand-in for the mini-game SDK: reports an ad SDK error; the stand-in writes it to the log.
package com.cmcm.cmgame.report;

import android.util.Log;

/** Records where an ad call failed, with the ad SDK's code and message. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String where, int code, String message) {
        Log.w("gamesdk_error", where + " code: " + code + " message: " + message);
    }
}
