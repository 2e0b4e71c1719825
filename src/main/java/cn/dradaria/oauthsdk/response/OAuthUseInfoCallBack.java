package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.UserInfo;

/** Callback of the user info requests. */
public interface OAuthUseInfoCallBack {

    void onUserInfo(UserInfo info);

    void onError(OAuthError error);
}
