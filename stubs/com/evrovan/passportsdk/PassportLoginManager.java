// Stand-in for the passport sign-in SDK: SMS-code sign-in; every request fails cleanly.
package com.evrovan.passportsdk;

import android.content.Context;

import com.evrovan.passportsdk.http.ImageDownloaderListener;

/** SMS code and picture check code sign-in; the stand-in reports failure. */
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
        StandInPassport.fail(listener);
    }

    public void loginBySmsCode(String phone, String smsCode, String token, String checkCode, IResponseUIListener listener) {
        StandInPassport.fail(listener);
    }

    public void getCheckCode(String token, ImageDownloaderListener listener) {
        StandInPassport.fail(listener);
    }
}
