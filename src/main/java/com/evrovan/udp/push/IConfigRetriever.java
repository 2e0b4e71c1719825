package com.evrovan.udp.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Lets another app read this app's push settings (file, key, default) across processes. */
public interface IConfigRetriever extends IInterface {

    boolean getConfigBoolean1(String fileName, String key, boolean defValue) throws RemoteException;

    long getConfigLong1(String fileName, String key, long defValue) throws RemoteException;

    public static abstract class Stub extends Binder implements IConfigRetriever {

        private static final String DESCRIPTOR = "com.evrovan.udp.push.IConfigRetriever";

        static final int TRANSACTION_getConfigBoolean1 = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getConfigLong1 = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigRetriever asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IConfigRetriever) {
                return (IConfigRetriever) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getConfigBoolean1: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();
                    String key = data.readString();
                    boolean defValue = data.readInt() != 0;
                    boolean result = getConfigBoolean1(fileName, key, defValue);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getConfigLong1: {
                    data.enforceInterface(DESCRIPTOR);
                    String fileName = data.readString();
                    String key = data.readString();
                    long defValue = data.readLong();
                    long result = getConfigLong1(fileName, key, defValue);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConfigRetriever {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean getConfigBoolean1(String fileName, String key, boolean defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileName);
                    data.writeString(key);
                    data.writeInt(defValue ? 1 : 0);
                    remote.transact(TRANSACTION_getConfigBoolean1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getConfigLong1(String fileName, String key, long defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(fileName);
                    data.writeString(key);
                    data.writeLong(defValue);
                    remote.transact(TRANSACTION_getConfigLong1, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
