// Stand-in for a vendor push channel registrar: registration succeeds with a token made on the device.
package org.android.agoo.huawei;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Registers the vendor push channel; the token is made locally and kept in preferences. */
public final class HuaWeiRegister {
    private static final String PREFS = "agoo_huawei";
    private static final String KEY_TOKEN = "token";

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_TOKEN, null) == null) {
            prefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
        }
    }
}
