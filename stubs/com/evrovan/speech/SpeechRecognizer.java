// Stand-in for the speech recognition service and its microphone: the text a run speaks (hear) becomes the recognizer's result.
package com.evrovan.speech;

import android.os.Handler;
import android.os.Looper;

/** Listens once per start; the result reaches the listener on the main thread. */
public final class SpeechRecognizer {

    public interface Listener {
        void onResult(String text);
    }

    private static Listener listening;
    private static String heard;

    private SpeechRecognizer() {
    }

    public static synchronized void start(Listener listener) {
        listening = listener;
        deliver();
    }

    public static synchronized void stop() {
        listening = null;
    }

    /** What the microphone picks up: the recognizer turns it into its result. */
    public static synchronized void hear(String text) {
        heard = text;
        deliver();
    }

    private static void deliver() {
        if (listening == null || heard == null) {
            return;
        }
        final Listener listener = listening;
        final String text = heard;
        listening = null;
        heard = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(text);
            }
        });
    }
}
