package cn.dradaria.oauthsdk.response;

import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

/** Result of an OAuth flow: a token (or code), the user's info, or an error. */
public interface OAuthCallBack {

    void onError(OAuthError error);

    void onSuccess(OAuthToken token);

    void onUserInfo(UserInfo info);
}
