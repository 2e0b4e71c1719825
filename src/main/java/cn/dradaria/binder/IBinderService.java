/*
 * Defines a one-method Binder interface that returns an IBinder for an integer code, split into a
 * receiving Stub and a sending ServiceProxy. A client wraps a raw IBinder with Stub.asInterface,
 * which returns the local object in the same process and a ServiceProxy otherwise. The proxy
 * writes the descriptor token and the code, then transacts. The Stub's onTransact checks the
 * token, calls queryBinder and writes back the resulting binder.
 */
package cn.dradaria.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderService extends IInterface {
    IBinder queryBinder(int binderCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IBinderService {
        private static final String DESCRIPTOR = "cn.dradaria.binder.IBinderService";
        /**
         * Proxy and Stub must agree on this code, because onTransact dispatches on it; a mismatch
         * sends calls to Binder's default handling.
         */
        static final int TRANSACTION_queryBinder = IBinder.FIRST_CALL_TRANSACTION;

        private static class ServiceProxy implements IBinderService {

            private IBinder remote;

            ServiceProxy(IBinder remote) {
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
            public IBinder queryBinder(int binderCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(binderCode);
                    remote.transact(TRANSACTION_queryBinder, data, reply, 0);
                    // readException rethrows any exception the remote side recorded, so the binder
                    // is read only after a clean reply; reads follow the Stub's write order.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in-process,
            // so asInterface skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBinderService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IBinderService)) {
                return (IBinderService) iin;
            }
            return new ServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_queryBinder: {
                    // enforceInterface throws SecurityException on a token mismatch, before the
                    // code is read.
                    data.enforceInterface(DESCRIPTOR);
                    int binderCode = data.readInt();
                    IBinder result = this.queryBinder(binderCode);
                    // The no-exception header must come before the binder so the proxy's
                    // readException and readStrongBinder line up; a null result travels as null.
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }
}
