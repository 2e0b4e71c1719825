// Stand-in for the passport sign-in SDK: the phone sign-in and bind screens; both fail cleanly.
package com.evrovan.passportsdk;

import android.app.Activity;

/** Starts the phone sign-in or bind flow; the stand-in reports failure. */
public class UnionLoginUiController {
    UnionLoginUiController() {
    }

    public void startPhoneLogin(Activity activity, IResponseUIListener listener) {
        StandInPassport.fail(listener);
    }

    public void startPhoneBind(Activity activity, String tempToken, IResponseUIListener listener) {
        StandInPassport.fail(listener);
    }
}
