// Stand-in for the speech recognition library: its helpers (debug switch).
package com.evrovan.speech.utils;

/** Helpers of the speech recognizer. */
public final class SpeechUtils {
    private static boolean debug;

    private SpeechUtils() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }
}
