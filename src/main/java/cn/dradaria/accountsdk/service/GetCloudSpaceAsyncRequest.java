/*
 * Calls the bound account service's getCloudSpace with the given listener on a background thread.
 * If the remote call throws, the error is printed and nothing else happens.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetCloudSpaceAsyncRequest extends AccountServiceRequest {
	private final IGetAccountInfoListener mListener;

	public GetCloudSpaceAsyncRequest(IGetAccountInfoListener listener) {
		mListener = listener;
	}

	@Override
	public void processRequest(INBAccountService service) {
		try {
			service.getCloudSpace(mListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
