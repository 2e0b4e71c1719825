/*
 * Forwards a listener to the bound account service's getBaiduAccountInfo from a background thread.
 * A RemoteException is only printed, so the listener hears nothing from this class.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetBaiduAccountInfoAsyncRequest extends AccountServiceRequest {
	private final IGetBaiduAccountInfoListener mListener;

	public GetBaiduAccountInfoAsyncRequest(
			IGetBaiduAccountInfoListener listener) {
		mListener = listener;
	}

	@Override
	public void processRequest(INBAccountService service) {
		try {
			service.getBaiduAccountInfo(mListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
