/*
 * Asks the bound account service for system account information from a background thread, with the
 * listener receiving the reply. A RemoteException is only printed.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetSysAccountInfoAsyncRequest extends AccountServiceRequest {
	private final IGetAccountInfoListener mListener;

	public GetSysAccountInfoAsyncRequest(IGetAccountInfoListener listener) {
		mListener = listener;
	}

	@Override
	public void processRequest(INBAccountService service) {
		try {
			service.getSystemAccountInfo(mListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
