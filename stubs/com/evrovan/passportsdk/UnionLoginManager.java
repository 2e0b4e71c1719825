// Stand-in for the passport sign-in SDK: binding a phone to an account; every request fails cleanly.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

/** Sends the SMS code for binding a phone; the stand-in reports failure. */
public class UnionLoginManager {
    private static UnionLoginManager instance;

    private UnionLoginManager() {
    }

    public static synchronized UnionLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new UnionLoginManager();
        }
        return instance;
    }

    public void sendBindMobileSmsCode(Activity activity, String phone, String ticket, String checkCode, String smsToken,
                                      IResponseUIListener listener) {
        StandInPassport.fail(listener);
    }
}
