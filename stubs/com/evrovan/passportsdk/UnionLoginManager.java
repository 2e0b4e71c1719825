// Stand-in for the passport sign-in SDK: binding a phone to an account: sends its SMS code.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

/** Sends the SMS code for binding a phone through the passport service. */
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
        StandInPassport.call("sms/send", listener, "phone", phone);
    }
}
