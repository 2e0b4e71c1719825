/*
 * Defines the account service's binder contract as seven requests that return nothing; each one
 * passes a callback listener, and some also pass a string or a flag. Clients get the interface
 * through Stub.asInterface, which yields the Stub itself in-process and a proxy otherwise. Each
 * proxy method writes the interface token, its plain arguments and then the listener's binder, and
 * sends a two-way transaction. Stub.onTransact checks the token, reads the values back in that
 * order, turns each binder back into a listener with the matching Stub.asInterface, and calls the
 * subclass's implementation.
 */
package cn.dradaria.accountsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INBAccountService extends IInterface {
	
	public void getSystemAccountInfo(IGetAccountInfoListener listener) throws RemoteException;
	
	public void getThirdBindInfo(IGetThirdBindInfoListener listener) throws RemoteException;
	
	public void getCloudSpace(IGetAccountInfoListener listener) throws RemoteException;
	
	public void getBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException;
	
	public void startBindBaiduAccount(boolean withAccount, IGetBaiduAccountInfoListener listener) throws RemoteException;
	
	public void checkPassword(String password, ICheckPasswordListener listener) throws RemoteException;
	
	public void appWebSynlogin(String token, IAppWebSynLoginListener listener) throws RemoteException;
	
	public static abstract class Stub extends Binder implements INBAccountService {
		
		private static final String DESCRIPTOR = "cn.dradaria.accountsdk.aidl.INBAccountService";
		
		/**
		 * Codes start at IBinder.FIRST_CALL_TRANSACTION and rise by one in declaration order;
		 * reordering or inserting one changes numbers that both processes must share.
		 */
		static final int TRANSACTION_getSystemAccountInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getThirdBindInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getCloudSpace = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getBaiduAccountInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_startBindBaiduAccount = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_checkPassword = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_appWebSynlogin = (IBinder.FIRST_CALL_TRANSACTION + 6);
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static INBAccountService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// Non-null only when a Stub of this interface was created in this process, so calls on
			// it skip marshalling entirely.
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof INBAccountService) {
				return (INBAccountService) iInterface;
			}
			
			// Any other binder, including one from another process, is wrapped so that calls go
			// through transact.
			return new NBAccountServiceProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int arg)
				throws RemoteException {
			
			switch (code) {
			case TRANSACTION_getSystemAccountInfo :
				data.enforceInterface(DESCRIPTOR);
				// The listener arrives as a raw IBinder; asInterface turns a remote one into that
				// listener's proxy and a null binder into a null listener.
				this.getSystemAccountInfo(IGetAccountInfoListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getThirdBindInfo:
				data.enforceInterface(DESCRIPTOR);
				this.getThirdBindInfo(IGetThirdBindInfoListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_getCloudSpace:
				data.enforceInterface(DESCRIPTOR);
				this.getCloudSpace(IGetAccountInfoListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_getBaiduAccountInfo:
				data.enforceInterface(DESCRIPTOR);
				this.getBaiduAccountInfo(IGetBaiduAccountInfoListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_startBindBaiduAccount:
				data.enforceInterface(DESCRIPTOR);
				// The flag travels as an int, 1 for true and 0 for false; any nonzero value reads
				// as true, and it is read before the binder because the proxy writes it first.
				boolean boundWithAccount = data.readInt() != 0;
				this.startBindBaiduAccount(boundWithAccount,
						IGetBaiduAccountInfoListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_checkPassword:
				data.enforceInterface(DESCRIPTOR);
				// The string is read before the listener binder, mirroring the write order in the
				// proxy's checkPassword; appWebSynlogin below follows the same layout.
				String password = data.readString();
				this.checkPassword(password, ICheckPasswordListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_appWebSynlogin:
				data.enforceInterface(DESCRIPTOR);
				String token = data.readString();
				this.appWebSynlogin(token, IAppWebSynLoginListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			// Unknown codes go to Binder's own onTransact.
			default:
				break;
			}
			
			return super.onTransact(code, data, reply, arg);
		}
		
		private static class NBAccountServiceProxy implements INBAccountService {

			private IBinder binder;
			
			NBAccountServiceProxy(IBinder object) {
				this.binder = object;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void getSystemAccountInfo(IGetAccountInfoListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder. Otherwise a local Stub passes
					// itself and a proxy passes the remote binder it wraps, so callbacks reach the
					// original listener object.
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					
					// Two-way call with flags 0: this blocks until the service's onTransact
					// returns; the request's result comes only through the listener.
					binder.transact(TRANSACTION_getSystemAccountInfo, _data, _reply, 0);
					
					// Rethrows any exception the remote side recorded in the reply.
					_reply.readException();
				} finally {
					// Both parcels are recycled in finally so they return to the pool even if
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getThirdBindInfo(IGetThirdBindInfoListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					
					binder.transact(TRANSACTION_getThirdBindInfo, _data, _reply, 0);
					
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getCloudSpace(IGetAccountInfoListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					
					binder.transact(TRANSACTION_getCloudSpace, _data, _reply, 0);
					
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					
					binder.transact(TRANSACTION_getBaiduAccountInfo, _data, _reply, 0);
					
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void startBindBaiduAccount(boolean boundWithBaiduAccount, IGetBaiduAccountInfoListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Booleans are sent as ints, 1 or 0, because onTransact reads the flag with
					// readInt.
					_data.writeInt(boundWithBaiduAccount ? 1 : 0);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					binder.transact(TRANSACTION_startBindBaiduAccount, _data, _reply, 0);
					
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				
			}

			@Override
			public void checkPassword(String password, ICheckPasswordListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The password goes before the listener; changing this order would misalign
					// what onTransact reads.
					_data.writeString(password);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					
					binder.transact(TRANSACTION_checkPassword, _data, _reply, 0);
					
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void appWebSynlogin(String tokenId,  IAppWebSynLoginListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tokenId);
					_data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					
					binder.transact(TRANSACTION_appWebSynlogin, _data, _reply, 0);
					
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Returns the same descriptor the stub enforces; it is not part of the interface.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}

}
