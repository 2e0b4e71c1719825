// Stand-in for a vendor push channel registrar: registration succeeds with a token made on the device.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Registers the vendor push channel for an app id; the token is made locally and kept in preferences. */
public final class MiPushRegistar {
    private static final String PREFS = "agoo_xiaomi";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_APP_ID = "app_id";

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_TOKEN, null) == null || !String.valueOf(appId).equals(prefs.getString(KEY_APP_ID, null))) {
            prefs.edit().putString(KEY_APP_ID, String.valueOf(appId))
                    .putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
        }
    }
}
