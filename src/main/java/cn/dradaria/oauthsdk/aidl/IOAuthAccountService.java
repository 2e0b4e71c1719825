/*
 * Defines a three-call Binder interface, each call taking an input Bundle and filling a
 * caller-supplied output Bundle. Stub is the service side: onTransact checks the interface token,
 * rebuilds the optional input, runs the implementation with a fresh output Bundle and writes that
 * Bundle into the reply. Proxy is the client side: it writes the same layout, makes a blocking
 * transact and copies the reply into the caller's output Bundle. asInterface chooses between the
 * local Stub and a Proxy. Both sides rely on the same order: request is token, 0/1 presence flag,
 * Bundle; reply is the exception marker, 0/1 flag, Bundle.
 */
package cn.dradaria.oauthsdk.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IOAuthAccountService extends IInterface {
    void getCode(Bundle argumengts, Bundle bundle) throws RemoteException;
    void getToken(Bundle argumengts, Bundle bundle) throws RemoteException;
    void appWebSynlogin(Bundle argumengts, Bundle bundle) throws RemoteException;


    public static abstract class Stub extends Binder implements IOAuthAccountService {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, for example getToken is
         * FIRST_CALL_TRANSACTION + 1; client and service must number them alike, so renumbering
         * breaks a peer built with the old values.
         */
        static final int TRANSACTION_getCode   = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getToken   = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_appWebSynlogin   = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Written as the interface token by every Proxy call, checked by enforceInterface, and
         * used as the key for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "cn.dradaria.oauthsdk.aidl.IOAuthAccountService";

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in the same
            // process finds it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the same process the Stub itself is returned and calls skip
         * parceling. Otherwise the binder is wrapped in a Proxy.
         */
        public static IOAuthAccountService asInterface(IBinder binder) {
            if (binder==null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface!=null && iInterface instanceof IOAuthAccountService) {
                return (IOAuthAccountService) iInterface;
            }

            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, so a remote binder can report which
                // interface it implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCode: {
                    // Throws SecurityException if the token the caller wrote differs from this
                    // descriptor, so mismatched interfaces fail before any data is read.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundleIn = null;
                    // The leading int is the presence flag; 0 means the caller passed a null
                    // input, so the implementation receives null.
                    if (0!=data.readInt()) {
                        bundleIn = Bundle.CREATOR.createFromParcel(data);
                    }
                    // The implementation writes its results into this Bundle; it becomes the
                    // payload of the reply.
                    Bundle bundleOut = new Bundle();
                    getCode(bundleIn, bundleOut);
                    // Must come before the payload, because Proxy calls readException before it
                    // reads the presence flag.
                    reply.writeNoException();
                    if (null!=bundleOut) {
                        reply.writeInt(1);
                        // The flag marks this write as a return value to the receiving side.
                        bundleOut.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getToken: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundleIn = null;
                    if (0!=data.readInt()) {
                        bundleIn = Bundle.CREATOR.createFromParcel(data);
                    }
                    Bundle bundleOut = new Bundle();
                    getToken(bundleIn, bundleOut);
                    reply.writeNoException();
                    if (null!=bundleOut) {
                        reply.writeInt(1);
                        bundleOut.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_appWebSynlogin: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundleIn = null;
                    if (0!=data.readInt()) {
                        bundleIn = Bundle.CREATOR.createFromParcel(data);
                    }
                    Bundle bundleOut = new Bundle();
                    appWebSynlogin(bundleIn, bundleOut);
                    reply.writeNoException();
                    if (null!=bundleOut) {
                        reply.writeInt(1);
                        bundleOut.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }

            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder that gets passed across processes.
            return this;
        }



        private static class Proxy implements IOAuthAccountService {

            /**
             * Handle to the remote Stub; every call is sent through it.
             */
            private IBinder binder;

            Proxy(IBinder b) {
                binder = b;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void getCode(Bundle bundleIn, Bundle bundleOut) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (null!=bundleIn) {
                        data.writeInt(1);
                        bundleIn.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flag 0 makes this a synchronous call; the thread blocks until the service's
                    // onTransact returns.
                    binder.transact(TRANSACTION_getCode, data, reply, 0);
                    // Rethrows, on the client thread, any exception the service wrote to the
                    // reply.
                    reply.readException();

                    if (0 != reply.readInt()) {
                        // Fills the caller's bundleOut in place rather than returning a new
                        // Bundle, so callers must pass a non-null bundleOut.
                        bundleOut.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getToken(Bundle bundleIn, Bundle bundleOut) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (null!=bundleIn) {
                        data.writeInt(1);
                        bundleIn.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    binder.transact(TRANSACTION_getToken, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        bundleOut.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void appWebSynlogin(Bundle bundleIn, Bundle bundleOut) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (null!=bundleIn) {
                        data.writeInt(1);
                        bundleIn.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    binder.transact(TRANSACTION_appWebSynlogin, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        bundleOut.readFromParcel(reply);
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }


}
