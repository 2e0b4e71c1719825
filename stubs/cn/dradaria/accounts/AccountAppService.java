// Stand-in for the account app's bound service (cn.dradaria.accounts' NBAccountService): answers the account SDK for one signed-in system account.
package cn.dradaria.accounts;

import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener;
import cn.dradaria.accountsdk.aidl.ICheckPasswordListener;
import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener;
import cn.dradaria.accountsdk.aidl.INBAccountService;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.accountsdk.aidl.ThirdAccountBindInfo;

/** The binder the account app returns from onBind; a run registers it for the service's intent. */
public class AccountAppService extends INBAccountService.Stub {

    private final SystemAccountInfo mAccount;
    private final String mPassword;
    private final ThirdAccountBindInfo mBindings;
    private final String mCloudSpace;

    public AccountAppService(SystemAccountInfo account, String password,
            ThirdAccountBindInfo bindings, String cloudSpace) {
        mAccount = account;
        mPassword = password;
        mBindings = bindings;
        mCloudSpace = cloudSpace;
    }

    @Override
    public void getSystemAccountInfo(IGetAccountInfoListener listener) throws RemoteException {
        listener.onComplete(mAccount);
    }

    @Override
    public void getThirdBindInfo(IGetThirdBindInfoListener listener) throws RemoteException {
        listener.onComplete(mBindings);
    }

    @Override
    public void getCloudSpace(IGetAccountInfoListener listener) throws RemoteException {
        SystemAccountInfo info = new SystemAccountInfo(mAccount.getTokenId());
        info.put(SystemAccountInfo.KEY_MY_CLOUD_SPACE, mCloudSpace);
        listener.onComplete(info);
    }

    @Override
    public void getBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException {
        listener.onException("no cloud-drive account is bound");
    }

    @Override
    public void startBindBaiduAccount(boolean withAccount, IGetBaiduAccountInfoListener listener)
            throws RemoteException {
        listener.onCancel();
    }

    @Override
    public void checkPassword(String password, ICheckPasswordListener listener) throws RemoteException {
        listener.onComplete(mPassword.equals(password));
    }

    /** The web page's URL signed in with the account's token. */
    @Override
    public void appWebSynlogin(String url, IAppWebSynLoginListener listener) throws RemoteException {
        listener.onComplete(url + (url.contains("?") ? "&" : "?") + "token_id=" + mAccount.getTokenId());
    }
}
