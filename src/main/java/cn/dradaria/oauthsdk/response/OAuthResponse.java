/*
 * Wraps an IOAuthCallBack binder so an OAuth result listener can travel inside a Bundle or Intent
 * and still be called back across processes. Parceling writes only the binder, and unparceling
 * rebuilds a proxy for it through IOAuthCallBack.Stub.asInterface. Each callback method forwards
 * to the wrapped binder when one is set and catches RemoteException. A caller whose process has
 * gone therefore does not crash the side sending the result.
 */
package cn.dradaria.oauthsdk.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.oauthsdk.IOAuthCallBack;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.UserInfo;

public class OAuthResponse implements Parcelable, OAuthCallBack {

    /**
     * Used by Parcel and Bundle.getParcelable to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<OAuthResponse> CREATOR = new Creator() {

        @Override
        public OAuthResponse createFromParcel(Parcel source) {
            return new OAuthResponse(source);
        }

        @Override
        public OAuthResponse[] newArray(int size) {
            return new OAuthResponse[size];
        }
    };

    private IOAuthCallBack mCallBack;

    public OAuthResponse(IOAuthCallBack callBack) {
        super();
        mCallBack = callBack;
    }

    public void setOAuthCallBack(IOAuthCallBack callBack) {
        mCallBack = callBack;
    }

    public IOAuthCallBack getOAuthCallBack() {
        return mCallBack;
    }

    /**
     * Reads the binder that writeToParcel wrote. A null binder, written when no callback was set,
     * gives a null mCallBack, and every forwarding method checks for that.
     */
    private OAuthResponse(Parcel src) {
        mCallBack = IOAuthCallBack.Stub.asInterface(src.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(null != mCallBack ? mCallBack.asBinder() : null);
    }

    @Override
    public void onError(OAuthError error) {
        try {
            if (null != mCallBack) {
                mCallBack.onError(error);
            }
        } catch (RemoteException e) {
            // If the remote side has died, the result is dropped and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(OAuthToken token) {
        try {
            if (null != mCallBack) {
                mCallBack.onSuccess(token);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInfo(UserInfo info) {
        try {
            if (null != mCallBack) {
                mCallBack.onUserInfo(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void onCode(Bundle data) {
        try {
            if (null != mCallBack) {
                mCallBack.onCode(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void onToken(Bundle token) {
        try {
            if (null != mCallBack) {
                mCallBack.onToken(token);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
