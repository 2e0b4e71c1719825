/*
 * Binder callback contract that delivers either a ThirdAccountBindInfo result or an error code
 * with a message across processes. Stub.asInterface returns the in-process Stub when one is
 * registered under the descriptor, and otherwise a proxy around the remote binder. The proxy
 * marshals arguments into a Parcel, and the Stub's onTransact unmarshals them in the same order
 * before calling the subclass's callback.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetThirdBindInfoListener extends IInterface {
	
	void onComplete(ThirdAccountBindInfo info) throws RemoteException;
	
	void onException(int code, String exceptionInfo) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IGetThirdBindInfoListener {

		private static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener";

		static final int TRANSACTION_onComplete = 0x1;
		static final int TRANSACTION_onException = 0x2;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IGetThirdBindInfoListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null 
					&& iInterface instanceof IGetThirdBindInfoListener) {
				return (IGetThirdBindInfoListener) iInterface;
			}

			return new ThirdBindInfoListenerProxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int arg)
				throws RemoteException {

			switch (code) {
			// Answers the platform's descriptor query with this interface's name, without checking
			// an interface token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_onComplete: {
				data.enforceInterface(DESCRIPTOR);
				// A leading int acts as a presence flag: 0 means the proxy sent null, so
				// onComplete receives null; any other value means a ThirdAccountBindInfo body
				// follows and is rebuilt through its CREATOR.
				ThirdAccountBindInfo thirdAccountBindInfo = null;
				if (0 != data.readInt()){
					thirdAccountBindInfo = ThirdAccountBindInfo.CREATOR.createFromParcel(data);
				}
				onComplete(thirdAccountBindInfo);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onException: {
				data.enforceInterface(DESCRIPTOR);
				this.onException(data.readInt(),data.readString());
				reply.writeNoException();
				return true;
			}
			}

			// Codes not matched above fall through to Binder's own onTransact.
			return super.onTransact(code, data, reply, arg);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class ThirdBindInfoListenerProxy 
				implements IGetThirdBindInfoListener {

			private IBinder binder;

			ThirdBindInfoListenerProxy(IBinder object) {
				this.binder = object;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void onComplete(ThirdAccountBindInfo info)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the presence flag that onTransact checks: 1 followed by the object's
					// fields, or 0 alone for null, so both sides read the same number of values.
					if (null != info) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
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
					// The int code goes before the message, matching readInt then readString on
					// the receiving side.
					_data.writeInt(code);
					_data.writeString(exceptionInfo);
					binder.transact(TRANSACTION_onException, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

		}

	}

}
