package cn.dradaria.oauthsdk;

import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;

/** Fetches the public or the full info of the user an access token belongs to. */
public interface IUserInfoManager {

    void getUserOpenInfo(String clientId, String accessToken, OAuthUseInfoCallBack callBack);

    void getUserInfo(String clientId, String accessToken, OAuthUseInfoCallBack callBack);
}
