// Stand-in for the passport sign-in SDK: operator one-tap phone number pre-fetch; it fails cleanly.
package com.evrovan.passportsdk;

import android.app.Activity;

import com.evrovan.passportsdk.entity.UserEntity;

/** Phone number pre-fetch through the carrier; the stand-in reports failure. */
public final class UnionPhoneLoginManager {
    private UnionPhoneLoginManager() {
    }

    public static void getPrePhoneScrip(Activity activity, UserEntity entity, IResponseUIListener listener) {
        StandInPassport.fail(listener);
    }
}
