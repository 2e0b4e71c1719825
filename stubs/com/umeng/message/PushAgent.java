// Stand-in for the push SDK: registration succeeds with a token made on the device.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Push agent of the app; its device token is made locally and kept in preferences. */
public class PushAgent {
    private static final String PREFS = "push_agent";
    private static final String KEY_TOKEN = "device_token";
    private static PushAgent instance;

    private final Context appContext;

    private PushAgent(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** Called as each screen starts: makes sure the device is registered. */
    public void onAppStart() {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_TOKEN, null) == null) {
            prefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
        }
    }
}
