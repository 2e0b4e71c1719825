// Stand-in for the passport sign-in SDK: makes sign-in managers; every sign-in reports "not logged in".
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

import com.evrovan.passportsdk.entity.UserEntity;

/** Makes login managers and UI controllers; none of them can sign in. */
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
                StandInPassport.fail(listener);
            }

            @Override
            public void logout() {
            }
        };
    }

    public UnionLoginUiController createUnionLoginUiController(Activity activity, UserEntity entity) {
        return new UnionLoginUiController();
    }
}
