// Stand-in for the speech recognition library: its settings (debug switch).
package com.evrovan.speech.settings;

/** Settings of the speech recognizer. */
public final class SpeechSettings {
    private static boolean debug;

    private SpeechSettings() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }
}
