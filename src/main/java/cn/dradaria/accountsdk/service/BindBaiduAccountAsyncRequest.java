/*
 * Asks the bound account service, from a background thread, to start binding a Baidu account,
 * forwarding the explicit flag and the listener that receives the outcome.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class BindBaiduAccountAsyncRequest extends AccountServiceRequest {
	private final IGetBaiduAccountInfoListener mListener;
	private final boolean mIsToExplicit;

	public BindBaiduAccountAsyncRequest(Boolean isToExplicit,IGetBaiduAccountInfoListener listener) {
		mListener = listener;
		// The Boolean argument is unboxed here, so null throws a NullPointerException.
		mIsToExplicit = isToExplicit;
	}

	@Override
	public void processRequest(INBAccountService service) {
		try {
			service.startBindBaiduAccount(mIsToExplicit,mListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
