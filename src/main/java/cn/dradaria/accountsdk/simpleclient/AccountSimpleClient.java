package cn.dradaria.accountsdk.simpleclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener;
import cn.dradaria.accountsdk.aidl.ICheckPasswordListener;
import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener;
import cn.dradaria.accountsdk.common.CetificationLackingException;
import cn.dradaria.accountsdk.common.SDKConfiguration;
import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.service.AppWebSynLoginRequest;
import cn.dradaria.accountsdk.service.BindBaiduAccountAsyncRequest;
import cn.dradaria.accountsdk.service.CheckPasswordAsyncRequest;
import cn.dradaria.accountsdk.service.GetBaiduAccountInfoAsyncRequest;
import cn.dradaria.accountsdk.service.GetCloudSpaceAsyncRequest;
import cn.dradaria.accountsdk.service.GetSysAccountBindInfoAsyncRequest;
import cn.dradaria.accountsdk.service.GetSysAccountInfoAsyncRequest;
import cn.dradaria.accountsdk.service.ServiceErrorCode;
import cn.dradaria.accountsdk.service.ServiceRequestHandler;

import java.util.List;

/** Talks to the system account app: calls through its bound service, screens opened by action in its package. */
public class AccountSimpleClient {

    private static final String ACCOUNT_PACKAGE = SDKConfiguration.ACCOUNT_PACKAGE;
    private static final String OLD_SERVICE_ACTION = "android.intent.action.NBAccountService";
    private static final String ACTION_ACCOUNT_DETAIL = "cn.dradaria.account.ACCOUNT_DETAIL_ACTION";
    private static final String ACTION_LOGIN_OR_REGISTER = "cn.dradaria.account.LOGIN_OR_REGISTER_ACTION";
    private static final String ACTION_VIP_SERVICE = "cn.dradaria.account.VIP_SERVICE_ACTION";
    private static final String ACTION_RELOGIN = "cn.dradaria.account.RELOGIN_ACTION";
    private static final String ACTION_CERTIFICATION = "cn.dradaria.account.CERTIFICATION_ACTION";
    private static final String CERTIFICATION_ACTIVITY =
            "cn.dradaria.accounts.details.certification.CertificationActivity";
    private static final int REQUEST_ACCOUNT = 10001;

    private static volatile AccountSimpleClient sInstance;

    private final Context mContext;
    private final ServiceRequestHandler mServiceHandler;

    private AccountSimpleClient(Context context) {
        mContext = context.getApplicationContext();
        mServiceHandler = new ServiceRequestHandler(mContext);
    }

    public static AccountSimpleClient get(Context context) {
        if (sInstance == null) {
            synchronized (AccountSimpleClient.class) {
                if (sInstance == null) {
                    sInstance = new AccountSimpleClient(context);
                }
            }
        }
        return sInstance;
    }

    /** The account service can be bound (by the new or the old action). */
    public boolean isSurportNewApi() {
        return isNubiaRom() && (SDKConfiguration.isNewAccountIntent(mContext)
                || canResolveService(OLD_SERVICE_ACTION));
    }

    /** The account app is installed as part of the system image. */
    public boolean isNubiaRom() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(ACCOUNT_PACKAGE, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSurportCertification() {
        Intent intent = new Intent(ACTION_CERTIFICATION);
        intent.setClassName(ACCOUNT_PACKAGE, CERTIFICATION_ACTIVITY);
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(intent, 0);
        return list != null && !list.isEmpty();
    }

    public void getSystemAccountInfo(IGetAccountInfoListener listener) throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.SERVICE_NOT_SUPPORTED,
                    ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new GetSysAccountInfoAsyncRequest(listener));
    }

    public void getThirdBindInfo(IGetThirdBindInfoListener listener) throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.SERVICE_NOT_SUPPORTED,
                    ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new GetSysAccountBindInfoAsyncRequest(listener));
    }

    public void getCloudSpace(IGetAccountInfoListener listener) throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.SERVICE_NOT_SUPPORTED,
                    ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new GetCloudSpaceAsyncRequest(listener));
    }

    public void getBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new GetBaiduAccountInfoAsyncRequest(listener));
    }

    public void startBindBaiduAccount(boolean isToExplicit, IGetBaiduAccountInfoListener listener)
            throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new BindBaiduAccountAsyncRequest(isToExplicit, listener));
    }

    public void checkPassword(String password, ICheckPasswordListener listener)
            throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.SERVICE_NOT_SUPPORTED,
                    ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new CheckPasswordAsyncRequest(password, listener));
    }

    public void appWebSynlogin(String weburl, IAppWebSynLoginListener listener)
            throws RemoteException {
        if (!isSurportNewApi()) {
            listener.onException(ServiceErrorCode.SERVICE_NOT_SUPPORTED,
                    ServiceErrorCode.getErrMsg(ServiceErrorCode.SERVICE_NOT_SUPPORTED));
            return;
        }
        mServiceHandler.sendRequest(new AppWebSynLoginRequest(weburl, listener));
    }

    public void jumptoAccountDetailActivity(Context context) {
        startAccountActivity(context, ACTION_ACCOUNT_DETAIL);
    }

    public void loginOrRegister(Activity activity) {
        startAccountActivityForResult(activity, ACTION_LOGIN_OR_REGISTER);
    }

    public void jumptoVipServicePage(Context context) {
        startAccountActivity(context, ACTION_VIP_SERVICE);
    }

    public void reLoginWhenTokenInvalid(Activity activity) {
        startAccountActivityForResult(activity, ACTION_RELOGIN);
    }

    public void jumptoCertificationActivity(Activity activity) throws CetificationLackingException {
        Intent intent = new Intent(ACTION_CERTIFICATION);
        intent.setClassName(ACCOUNT_PACKAGE, CERTIFICATION_ACTIVITY);
        try {
            activity.startActivityForResult(intent, REQUEST_ACCOUNT);
        } catch (Exception e) {
            throw new CetificationLackingException();
        }
    }

    private boolean canResolveService(String action) {
        try {
            Intent intent = new Intent(action);
            intent.setPackage(ACCOUNT_PACKAGE);
            List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(intent, 0);
            return list != null && !list.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private void startAccountActivity(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(ACCOUNT_PACKAGE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SDKLogUtils.e(ServiceErrorCode.getErrMsg(ServiceErrorCode.ACCOUNT_APP_NOT_FOUND));
        }
    }

    private void startAccountActivityForResult(Activity activity, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(ACCOUNT_PACKAGE);
        try {
            activity.startActivityForResult(intent, REQUEST_ACCOUNT);
        } catch (ActivityNotFoundException e) {
            SDKLogUtils.e(ServiceErrorCode.getErrMsg(ServiceErrorCode.ACCOUNT_APP_NOT_FOUND));
        }
    }
}
