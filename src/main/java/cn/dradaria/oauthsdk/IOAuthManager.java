package cn.dradaria.oauthsdk;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;

/** OAuth flows (web page or account app), user info and the account app's screens. */
public interface IOAuthManager extends IUserInfoManager {

    void webOAuthImplicitToken(OAuthTokenCallBack callBack, Context context);

    void webOAuthorizationCode(OAuthTokenCallBack callBack, Context context);

    void ssOAuthCode(OAuthTokenCallBack callBack, Context context);

    void ssWebOneKeyOAuthCode(OAuthTokenCallBack callBack, Context context);

    void jumptoCertificationActivity(Activity activity) throws CetificationLackingException;

    void appWebSynlogin(String webUrl, WebSynLoginCallBack callBack, Activity activity);
}
