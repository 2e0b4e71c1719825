package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.UserInfo;

/** Callback of the token/code flows; only onSuccess and onError are reported. */
public abstract class OAuthTokenCallBack implements OAuthCallBack {

    @Override
    public void onUserInfo(UserInfo info) {
    }
}
