// Stand-in for the passport sign-in SDK: sign-in through one provider.
package com.evrovan.passportsdk;

import android.app.Activity;

/** Signs in with one provider; made by {@link LoginManagerFactory#createLoginManager}. */
public interface ILoginManager {
    void login(Activity activity, String extra, IResponseUIListener listener, boolean forceWebLogin);

    void requestUserWithSgUnionId(IResponseUIListener listener);

    void logout();
}
