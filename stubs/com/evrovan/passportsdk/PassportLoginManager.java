// Stand-in for the passport sign-in SDK: SMS-code sign-in through the passport service.
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.http.ImageDownloaderListener;

/** SMS code sign-in; the picture check code is not available. */
public class PassportLoginManager {
    private static PassportLoginManager instance;

    private PassportLoginManager() {
    }

    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new PassportLoginManager();
        }
        return instance;
    }

    public void sendSmsCode(String phone, String token, String checkCode, IResponseUIListener listener) {
        StandInPassport.call("sms/send", listener, "phone", phone);
    }

    public void loginBySmsCode(String phone, String smsCode, String token, String checkCode, IResponseUIListener listener) {
        StandInPassport.call("login", listener, "phone", phone, "code", smsCode);
    }

    public void getCheckCode(String token, ImageDownloaderListener listener) {
        StandInPassport.fail(listener);
    }
}
