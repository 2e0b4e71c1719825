/*
 * Checks each OAuth flow request here and then passes it to an OAuthManagerProxy built from the
 * given OAuthInfo. The Context constructor also initializes the shared event reporter with the
 * client id and key; the other constructor skips that step. Flows that fetch a token or code check
 * the Context and the network first. The user info calls are passed on without checks.
 */
package cn.dradaria.oauthsdk;

import android.app.Activity;
import android.content.Context;

import cn.dradaria.nbaccount.NbAccountNative;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;
import cn.dradaria.oauthsdk.utils.NetUtils;

public class OAuthManager implements IOAuthManager {
    private IOAuthManager mStub;

    public OAuthManager(Context context, OAuthInfo mOAuthInfo) {
      mStub = new OAuthManagerProxy(mOAuthInfo);
      // A reporter setup failure is caught and printed, so it never stops the manager from being
      // built; the reporter gets the application context rather than the caller's.
      try {
    	  NbAccountNative.getDefault().init(context.getApplicationContext(), mOAuthInfo.getClientId(),mOAuthInfo.getClientKey());
      } catch (Exception e) {
    	  e.printStackTrace();
      }
    }
    
    public OAuthManager(OAuthInfo mOAuthInfo) {
        mStub = new OAuthManagerProxy(mOAuthInfo);
    }

	@Override
	public void webOAuthImplicitToken(OAuthTokenCallBack callBack,Context context) {
		// When there is no network, checkParams has already sent network_error to callBack, so
		// returning here leaves the flow unstarted and that error as the only callback.
		if (!checkParams(callBack, context)) {
            return;
        }
        if (mStub != null) {
            mStub.webOAuthImplicitToken(callBack, context);
        }
	}

	@Override
	public void webOAuthorizationCode(OAuthTokenCallBack callBack,
			Context context) {
		if (!checkParams(callBack, context)) {
            return;
        }
        if (mStub != null) {
            mStub.webOAuthorizationCode(callBack, context);
        }
	}
    
	@Override
    public void getUserOpenInfo(String openId, String accessToken, OAuthUseInfoCallBack callback) {
		if (mStub != null) {
            mStub.getUserOpenInfo(openId, accessToken, callback);
        }
    }
	
	@Override
	public void getUserInfo(String openId, String accessToken, OAuthUseInfoCallBack callback) {
		if (mStub != null) {
            mStub.getUserInfo(openId, accessToken, callback);
        }
    }
	
	private boolean checkParams(OAuthTokenCallBack callback, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("activity should not be null and should be running");
        }
        if (!NetUtils.isNetworkAvailable(activity.getApplicationContext())) {
            callback.onError(new OAuthError(
                    "network_error", "no available network"));
            return false;
        }
        return true;
    }
	
	/**
	 * Throws IllegalArgumentException for a null Context. When NetUtils finds no network, it
	 * reports network_error through callback and returns false; callback is used only on that
	 * path, where it must be non-null.
	 */
	private boolean checkParams(OAuthTokenCallBack callback, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("activity should not be null and should be running");
        }
        if (!NetUtils.isNetworkAvailable(context)) {
        	callback.onError(new OAuthError(
                    "network_error", "no available network"));
            return false;
        }
        return true;
    }

	@Override
	public void ssOAuthCode(final OAuthTokenCallBack callBack, Context context) {
		if (!checkParams(callBack, context)) {
            return;
        }
        if (mStub != null) {
            mStub.ssOAuthCode(callBack, context);
        }
	}

	@Override
	public void jumptoCertificationActivity(Activity activity)
			throws CetificationLackingException {
		// Unlike the Context flows, this one needs a live Activity and does no network check.
		if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("activity should not be null and should be running");
        }
		if (mStub != null) {
            mStub.jumptoCertificationActivity(activity);
        }
	}

	@Override
	public void appWebSynlogin(String openId, WebSynLoginCallBack callBack, Activity activity) {
		if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("activity should not be null and should be running");
        }
		// A null callBack is rejected up front here, unlike the flows routed through checkParams.
		if (callBack == null) {
			throw new IllegalArgumentException("callback is null");
		}
		if (mStub != null) {
            mStub.appWebSynlogin(openId, callBack, activity);
        }
	}

	@Override
	public void ssWebOneKeyOAuthCode(OAuthTokenCallBack callBack, Context context) {
		if (!checkParams(callBack, context)) {
			return;
		}
		if (mStub != null) {
            mStub.ssWebOneKeyOAuthCode(callBack, context);
        }
	}
}
