/*
 * Requests third-party bind information from the bound account service on a background thread,
 * delivering results through the listener. A RemoteException is printed and otherwise ignored.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class GetSysAccountBindInfoAsyncRequest extends AccountServiceRequest {
    private final IGetThirdBindInfoListener mListener;

    public GetSysAccountBindInfoAsyncRequest(IGetThirdBindInfoListener listener) {
        mListener = listener;
    }

    @Override
    public void processRequest(INBAccountService service) {
        try {
            service.getThirdBindInfo(mListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
