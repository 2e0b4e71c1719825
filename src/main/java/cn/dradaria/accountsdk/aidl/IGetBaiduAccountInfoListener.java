/*
 * Defines a binder callback contract with three outcomes: completion carrying three strings,
 * failure carrying a message, and cancellation. Callers get the interface from an IBinder through
 * Stub.asInterface, which returns the local Stub when it lives in the same process and otherwise
 * wraps the binder in the private proxy. The proxy writes the interface token and arguments into a
 * Parcel and sends a transaction code. The Stub's onTransact checks the token, reads the arguments
 * in the same order and dispatches to the callback a subclass implements.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetBaiduAccountInfoListener extends IInterface {
	
	void onComplete(String appId, String appKey, String userName) throws RemoteException;
	
	void onException(String exceptionInfo) throws RemoteException;
	
	void onCancel() throws RemoteException;

	public static abstract class Stub extends Binder implements
			IGetBaiduAccountInfoListener {

		/**
		 * Interface token that the proxy writes and enforceInterface checks in onTransact; both
		 * ends must use the same string or the incoming call is rejected.
		 */
		private static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener";

		/**
		 * Codes 1 to 3 start at IBinder.FIRST_CALL_TRANSACTION, which is 1; proxy and stub must
		 * agree on them because onTransact matches on the number alone.
		 */
		static final int TRANSACTION_onComplete = 0x1;
		static final int TRANSACTION_onException = 0x2;
		static final int TRANSACTION_onCancel = 0x3;

		public Stub() {
			// Registering the descriptor here is what lets queryLocalInterface in asInterface find
			// this object for a same-process caller.
			attachInterface(this, DESCRIPTOR);
		}

		public static IGetBaiduAccountInfoListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IGetBaiduAccountInfoListener) {
				return (IGetBaiduAccountInfoListener) iInterface;
			}

			return new BaiduAccountInfoListenerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			switch (code) {

			case TRANSACTION_onComplete: {
				data.enforceInterface(DESCRIPTOR);
				this.onComplete(data.readString(), data.readString(),
						data.readString());
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onException: {
				data.enforceInterface(DESCRIPTOR);
				this.onException(data.readString());
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onCancel:
				data.enforceInterface(DESCRIPTOR);
				this.onCancel();
				reply.writeNoException();
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class BaiduAccountInfoListenerProxy 
				implements IGetBaiduAccountInfoListener {

			private IBinder binder;

			BaiduAccountInfoListenerProxy(IBinder iBinder) {
				this.binder = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}


			@Override
			public void onComplete(String tokenId,String username, String tokenKey) throws RemoteException {
				Parcel parcelData = Parcel.obtain();
				Parcel parcelReply = Parcel.obtain();

				try {
					parcelData.writeInterfaceToken(DESCRIPTOR);
					parcelData.writeString(tokenId);
					parcelData.writeString(username);
					parcelData.writeString(tokenKey);
					
					// Flags 0 makes a two-way call, so this blocks until the remote onTransact
					// returns and fills the reply.
					binder.transact(TRANSACTION_onComplete, parcelData, parcelReply, 0);
					
					// Rethrows here any exception the remote side recorded in the reply; after
					// writeNoException it does nothing.
					parcelReply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					parcelReply.recycle();
					parcelData.recycle();
				}
			}

			@Override
			public void onException(String exceptionInfo) throws RemoteException {
				Parcel parcelData = Parcel.obtain();
				Parcel parcelReply = Parcel.obtain();
				
				try {
					parcelData.writeInterfaceToken(DESCRIPTOR);
					parcelData.writeString(exceptionInfo);
					
					binder.transact(TRANSACTION_onException, parcelData,parcelReply, 0);
					parcelReply.readException();
				} finally {
					parcelReply.recycle();
					parcelData.recycle();
				}
			}

			@Override
			public void onCancel() throws RemoteException {
				Parcel parcelData = Parcel.obtain();
				Parcel parcelReply = Parcel.obtain();
				try {
					parcelData.writeInterfaceToken(DESCRIPTOR);

					binder.transact(TRANSACTION_onCancel, parcelData,	parcelReply, 0);
					parcelReply.readException();
				} finally {
					parcelReply.recycle();
					parcelData.recycle();
				}
				
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}

	}

}
