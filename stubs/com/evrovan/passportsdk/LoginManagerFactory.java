// Stand-in for the passport sign-in SDK: makes sign-in managers; the providers are not available, the session is the phone sign-in's.
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.passportsdk.entity.UserEntity;

/** Makes login managers (their providers answer "not available") and the phone sign-in UI controller. */
public class LoginManagerFactory {
    public enum ProviderType {
        QQ, WECHAT, WEIBO, SSO, SOGOU, UNIONPHONE
    }

    /** Entity used when a caller gives none. */
    public static UserEntity userEntity;

    private static LoginManagerFactory instance;

    private LoginManagerFactory() {
    }

    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManagerFactory();
        }
        return instance;
    }

    public ILoginManager createLoginManager(Activity activity, UserEntity entity, ProviderType type) {
        return new ILoginManager() {
            @Override
            public void login(Activity a, String extra, IResponseUIListener listener, boolean forceWebLogin) {
                StandInPassport.fail(listener);
            }

            @Override
            public void requestUserWithSgUnionId(IResponseUIListener listener) {
                if (StandInPassport.session == null) {
                    StandInPassport.fail(listener);
                } else {
                    StandInPassport.call("user", listener, "sgid", StandInPassport.session);
                }
            }

            @Override
            public void logout() {
                StandInPassport.session = null;
            }
        };
    }

    public UnionLoginUiController createUnionLoginUiController(Activity activity, UserEntity entity) {
        return new UnionLoginUiController();
    }
}
