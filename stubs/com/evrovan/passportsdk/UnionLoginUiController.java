// Stand-in for the passport sign-in SDK: the phone sign-in and bind pages of the passport service.
package com.evrovan.passportsdk;

import android.app.Activity;

/** Starts the phone sign-in or bind flow on the passport's phone page. */
public class UnionLoginUiController {
    UnionLoginUiController() {
    }

    public void startPhoneLogin(Activity activity, IResponseUIListener listener) {
        StandInPassport.showPhonePage(activity, true, null, listener);
    }

    public void startPhoneBind(Activity activity, String tempToken, IResponseUIListener listener) {
        StandInPassport.showPhonePage(activity, false, tempToken, listener);
    }
}
