/*
 * Defines a Binder callback with five notifications: an error, a token, user info, and two Bundles
 * for a code and a token. Each has a receiving Stub side and a sending CallBackProxy side.
 * asInterface returns the local Stub when the binder lives in this process and a CallBackProxy
 * otherwise. Each proxy method writes the descriptor token, a presence flag and the argument if
 * present, then makes a blocking transact. The Stub's onTransact checks the token, rebuilds the
 * argument from the flag, calls the matching method and writes an empty success reply.
 */
package cn.dradaria.oauthsdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOAuthCallBack extends IInterface {
    void onError(OAuthError oAuthError) throws RemoteException;

    void onSuccess(OAuthToken oAuthToken) throws RemoteException;

    void onUserInfo(UserInfo userInfo) throws RemoteException;
    
    void onCode(Bundle data) throws RemoteException;
    
    void onToken(Bundle data) throws RemoteException;

    static abstract class Stub extends Binder implements IOAuthCallBack {
        private static final String DESCRIPTOR = "cn.dradaria.oauthsdk.IOAuthCallBack";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one in declaration order; with that
         * constant at 1, onToken is 5. Proxy and Stub must use the same codes, so inserting a
         * method in the middle shifts every later code on both sides.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onUserInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCode = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onToken = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // in-process callers call it directly without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IOAuthCallBack asInterface(IBinder binder) {
        	if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IOAuthCallBack)) {
                return (IOAuthCallBack) iin;
            }
            // A binder from another process, or one whose local interface is some other type, is
            // wrapped in a proxy.
            return new CallBackProxy(binder);
        }
        
        private static class CallBackProxy implements IOAuthCallBack {
            private IBinder remote;

            CallBackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(OAuthError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The leading int tells the Stub whether an object follows: 1 means the fields
                    // come next, and 0 means nothing follows. This is how a null argument crosses
                    // the process boundary.
                    if (error != null) {
                        data.writeInt(1);
                        error.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call: the thread waits until the Stub has run
                    // onError and replied.
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    // Rethrows an exception recorded by the remote side instead of returning
                    // normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(OAuthToken token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUserInfo(UserInfo userInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag-then-object layout as onError; UserInfo must write the fields its
                    // CREATOR reads, in the same order.
                    if(userInfo != null) {
                    	data.writeInt(1);
                    	userInfo.writeToParcel(data, 0);
                    } else {
                    	data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onUserInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCode(Bundle b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                    // The Bundle is parceled whole after the flag, and the Stub rebuilds it with
                    // Bundle.CREATOR.
                    if (b != null) {
                    	data.writeInt(1);
                    	b.writeToParcel(data, 0);
                    } else {
                    	data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void onToken(Bundle b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                	data.writeInterfaceToken(DESCRIPTOR);
                    if (b != null) {
                    	data.writeInt(1);
                    	b.writeToParcel(data, 0);
                    } else {
                    	data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onToken, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // These holders start null and stay null when the flag read below is 0, so the
            // callback receives null for an absent argument.
            OAuthError error = null;
            OAuthToken token = null;
            UserInfo userInfo = null;
            Bundle b = null;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the platform's descriptor query without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onError: {
                    // enforceInterface throws SecurityException on a token mismatch before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must mirror the proxy's writes: the flag int first, then the
                    // OAuthError fields only when the flag is non-zero.
                    if (data.readInt() != 0) {
                        error = OAuthError.CREATOR.createFromParcel(data);
                    }
                    this.onError(error);
                    // An empty no-exception header is all the proxy's readException expects;
                    // nothing else is returned.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    if(data.readInt() != 0) {
                    	token = OAuthToken.CREATOR.createFromParcel(data);
                    }
                    this.onSuccess(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUserInfo: {
                	data.enforceInterface(DESCRIPTOR);
                    if(data.readInt() != 0) {
                    	userInfo = UserInfo.CREATOR.createFromParcel(data);
                    }
                	this.onUserInfo(userInfo);
                	reply.writeNoException();
                	return true;
                }
                case TRANSACTION_onCode: {
                	data.enforceInterface(DESCRIPTOR);
                    if(data.readInt() != 0) {
                    	// onCode and onToken share the local b, and each case assigns it only for
                    	// its own call.
                    	b = Bundle.CREATOR.createFromParcel(data);
                    }
                	this.onCode(b);
                	reply.writeNoException();
                	return true;
                }
                case TRANSACTION_onToken: {
                	data.enforceInterface(DESCRIPTOR);
                    if(data.readInt() != 0) {
                    	b = Bundle.CREATOR.createFromParcel(data);
                    }
                	this.onToken(b);
                	reply.writeNoException();
                	return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
