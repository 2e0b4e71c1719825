package com.evrovan.androidtool.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

/** Lock screen helpers. */
public class LockUtil {

    /** Whether the device has its own secured lock screen, which the user has to pass anyway. */
    public static boolean isLockEnabled(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }
}
