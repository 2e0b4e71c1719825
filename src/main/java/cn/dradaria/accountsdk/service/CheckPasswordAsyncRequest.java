/*
 * Hands a password and a listener to the bound account service's checkPassword on a background
 * thread. A RemoteException is printed, and the listener is not called here.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.ICheckPasswordListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class CheckPasswordAsyncRequest extends AccountServiceRequest {
	private final ICheckPasswordListener mListener;
	private final String mPassword;

	public CheckPasswordAsyncRequest(String password,
			ICheckPasswordListener listener) {
		mListener = listener;
		mPassword = password;
	}

	@Override
	public void processRequest(INBAccountService service) {
		try {
			service.checkPassword(mPassword, mListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
