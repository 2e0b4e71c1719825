// Stand-in for the push library: starts push for a channel and tracks whether the app is in front.
package com.evrovan.udp.push;

import android.content.Context;

/** Push setup and foreground state; the stand-in has no push server to connect to. */
public final class PushManager {
    private static Context appContext;
    private static String channel;
    private static boolean initialized;
    private static boolean active;

    private PushManager() {
    }

    public static void initialize(Context context, String channel) {
        initialize(context, channel, false);
    }

    /** fromForeground: started while an activity of the app is showing. */
    public static synchronized void initialize(Context context, String pushChannel, boolean fromForeground) {
        appContext = context.getApplicationContext();
        channel = pushChannel;
        initialized = true;
        if (fromForeground) {
            active = true;
        }
    }

    /** An activity of the app came to the front. */
    public static synchronized void active(Context context) {
        active = true;
    }

    /** The app left the front. */
    public static synchronized void inActive(Context context) {
        active = false;
    }
}
