package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Remote listener for web sync login: the signed-in URL to open, or why it failed. */
public interface IAppWebSynLoginListener extends IInterface {

	void onComplete(String synUrl) throws RemoteException;

	void onException(int code, String exceptionInfo) throws RemoteException;

	public static abstract class Stub extends Binder implements IAppWebSynLoginListener {

		private static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener";

		static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onException = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAppWebSynLoginListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface instanceof IAppWebSynLoginListener) {
				return (IAppWebSynLoginListener) iInterface;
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
			case TRANSACTION_onComplete:
				data.enforceInterface(DESCRIPTOR);
				onComplete(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_onException:
				data.enforceInterface(DESCRIPTOR);
				onException(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IAppWebSynLoginListener {

			private final IBinder binder;

			Proxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void onComplete(String synUrl) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(synUrl);
					binder.transact(TRANSACTION_onComplete, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onException(int code, String exceptionInfo) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(code);
					_data.writeString(exceptionInfo);
					binder.transact(TRANSACTION_onException, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
