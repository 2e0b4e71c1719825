/*
 * Asks the bound account service, on a background thread, to run appWebSynlogin for the given web
 * URL, passing the listener through unchanged for the result.
 */
package cn.dradaria.accountsdk.service;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;

public class AppWebSynLoginRequest extends AccountServiceRequest {
    private final IAppWebSynLoginListener mListener;
    private final String mWebUrl;

    public AppWebSynLoginRequest(String weburl, IAppWebSynLoginListener listener) {
        mListener = listener;
        mWebUrl = weburl;
    }

    @Override
    public void processRequest(INBAccountService service) {
        try {
            service.appWebSynlogin(mWebUrl, mListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
