package cn.dradaria.oauthsdk;

import android.os.Bundle;
import android.os.RemoteException;

import cn.dradaria.oauthsdk.response.OAuthCallBack;

/** Binder callback that hands results to a local OAuthCallBack; code and token bundles are ignored. */
public abstract class OAuthCallBackAdapter extends IOAuthCallBack.Stub {

    protected OAuthCallBack mOAuthBack;

    public OAuthCallBackAdapter(OAuthCallBack callBack) {
        mOAuthBack = callBack;
    }

    @Override
    public void onError(OAuthError error) throws RemoteException {
        mOAuthBack.onError(error);
    }

    @Override
    public void onSuccess(OAuthToken token) throws RemoteException {
        mOAuthBack.onSuccess(token);
    }

    @Override
    public void onUserInfo(UserInfo info) throws RemoteException {
        mOAuthBack.onUserInfo(info);
    }

    @Override
    public void onCode(Bundle bundle) throws RemoteException {
    }

    @Override
    public void onToken(Bundle bundle) throws RemoteException {
    }
}
