/*
 * Starts OAuth authorization for a client in one of three ways and reports the outcome to the
 * caller: through the installed account app's binder service, through that app's login screen, or
 * through an in-SDK web page. Each entry point validates the shared OAuthInfo, sets its response
 * type and creates a fresh ServiceRequestHandler. It then wraps the caller's callback in an
 * OAuthCallBackWrapper inside an OAuthResponse kept in mOAuthResponse. When the account service
 * returns a token, handleOutBundle trades it over the network for a code, and handlerCallBack
 * posts results to the main thread. The wrapper calls destroy() after a final success or error,
 * and user-info lookups go straight to a UserManagerProxy.
 */
package cn.dradaria.oauthsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.binder.IBinderService;
import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.aidl.IOAuthAccountService;
import cn.dradaria.oauthsdk.aidl.ServiceAsyncRequest;
import cn.dradaria.oauthsdk.aidl.ServiceRequestHandler;
import cn.dradaria.oauthsdk.api.NetApis;
import cn.dradaria.oauthsdk.api.NetResponse;
import cn.dradaria.oauthsdk.response.OAuthCallBack;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;
import cn.dradaria.oauthsdk.response.OAuthUseInfoCallBack;
import cn.dradaria.oauthsdk.response.WebSynLoginCallBack;
import cn.dradaria.oauthsdk.ui.WebOAuthActivity;
import cn.dradaria.oauthsdk.utils.BundleUtils;
import cn.dradaria.oauthsdk.utils.CetificationLackingException;
import cn.dradaria.oauthsdk.utils.PackageUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one OAuthInfo for its whole life. Every authorization call overwrites that info's response
 * type and replaces mOAuthResponse and mServiceHandler, so a second flow started before the first
 * finishes changes what the first one's queued service request reads.
 */
public class OAuthManagerProxy implements IOAuthManager {

    /**
     * Created anew by each entry point before use. requestOAuth and requestWebssOAuth send through
     * it, so they depend on their callers having set it first; destroy() releases it.
     */
    private ServiceRequestHandler mServiceHandler;
    /**
     * Bound to the main looper, so handlerCallBack delivers results on the UI thread whichever
     * thread produced them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last callback accepted by checkParams or ssWebOneKeyOAuthCode; destroy() clears it.
     */
    private OAuthTokenCallBack mCallBack;

    private OAuthInfo mOAuthInfo;
    private OAuthResponse mOAuthResponse;
    /**
     * Receives the user-info lookups; it is only ever assigned the UserManagerProxy created in the
     * constructor.
     */
    private IUserInfoManager mStub;

    public OAuthManagerProxy(OAuthInfo info) {
        mOAuthInfo = info;
        mStub = new UserManagerProxy();
    }

    /**
     * Implicit grant: always goes to the web page with response type token, never to the account
     * service. The wrapped response travels to WebOAuthActivity as a Parcelable extra.
     */
    public void webOAuthImplicitToken(OAuthTokenCallBack callBack, Context context) {
        checkParams(mOAuthInfo, callBack);
        mOAuthInfo.setResponseType("token");
        mServiceHandler = new ServiceRequestHandler(context);
        OAuthCallBackWrapper callBackWrapper = new OAuthCallBackWrapper(mOAuthInfo, callBack);
        mOAuthResponse = new OAuthResponse(callBackWrapper);
        goToWebOAuthActivity(context, mOAuthInfo, mOAuthResponse);
    }

    /**
     * Same web path as the implicit flow, but asks for an authorization code. This path sends
     * nothing through the service handler it creates; destroy() only releases it.
     */
    public void webOAuthorizationCode(OAuthTokenCallBack callBack, Context context) {
        checkParams(mOAuthInfo, callBack);
        mOAuthInfo.setResponseType("code");
        mServiceHandler = new ServiceRequestHandler(context);
        OAuthCallBackWrapper callBackWrapper = new OAuthCallBackWrapper(mOAuthInfo, callBack);
        mOAuthResponse = new OAuthResponse(callBackWrapper);
        goToWebOAuthActivity(context, mOAuthInfo, mOAuthResponse);
    }

    /**
     * Code flow that prefers the account app. requestOAuth picks the service, the app's login
     * screen or the web page, so a failure on the service side falls back to the web instead of
     * reporting an error.
     */
    public void ssOAuthCode(OAuthTokenCallBack callBack, Context context) {
        checkParams(mOAuthInfo, callBack);
        mOAuthInfo.setResponseType("code");
        mServiceHandler = new ServiceRequestHandler(context);
        requestOAuth(callBack, context);
    }

    /**
     * Opens the account app's certification screen with request code 10001, so the result arrives
     * in the activity's onActivityResult under that code. Any exception from the launch, such as
     * ActivityNotFoundException, is rethrown as CetificationLackingException.
     */
    public void jumptoCertificationActivity(Activity activity)
            throws CetificationLackingException {
        Intent intent = new Intent();
        intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.details.certification.CertificationActivity");
        intent.setAction("cn.dradaria.account.CERTIFICATION_ACTION");
        try{
            activity.startActivityForResult(intent,10001);
        }catch(Exception e){
            CetificationLackingException secException = new CetificationLackingException();
            throw secException;
        }
    }

    /**
     * Throws IllegalArgumentException on a null info or an empty client id or redirect URI before
     * any state changes. Only after all three checks pass is the callback stored in mCallBack.
     */
    private void checkParams(OAuthInfo oauthInfo, OAuthTokenCallBack callBack) {
        if (oauthInfo == null) {
            throw new IllegalArgumentException("oauthinfo is null");
        }
        if (TextUtils.isEmpty(oauthInfo.getClientId())) {
            throw new IllegalArgumentException("client_id is null");
        }
        if (TextUtils.isEmpty(oauthInfo.getRedirectUri())) {
            throw new IllegalArgumentException("redirect_uri is empty");
        }
        mCallBack = callBack;
    }

    /**
     * The login-state check comes before any binder call: a logged-out account goes straight to
     * the app's login screen without a service request being queued.
     */
    private void requestOAuth(OAuthCallBack callBack, final Context context) {
        final OAuthCallBackWrapper callBackWrapper = new OAuthCallBackWrapper(mOAuthInfo, callBack);
        mOAuthResponse = new OAuthResponse(callBackWrapper);
        boolean supportOAuthVersion = PackageUtils.isNubiaSupportOAuthVersion(context);
        boolean hasAccountPermission = PackageUtils.isCheckAccountPermisson(context);
        if (supportOAuthVersion && hasAccountPermission) {//账户应用支持授权且有权限时走账户服务授权，否则走网页授权
            if (!PackageUtils.isAccountLogin(context)) {
                Bundle bundle = BundleUtils.genInBundleOAuthInfo(mOAuthInfo);
                startApkLogin(context, mOAuthResponse, bundle);
                return;
            }
            ServiceAsyncRequest asyncRequest = new ServiceAsyncRequest() {
                @Override
                protected void processRequest(IBinderService binderService) {
                    // The fields are read when the queued request runs, not when it was built, so
                    // a later call on this instance that replaces them changes what this request
                    // uses.
                    final OAuthInfo oAuthInfo = mOAuthInfo;
                    final OAuthResponse response = mOAuthResponse;
                    Bundle inBundle = BundleUtils.genInBundleOAuthInfo(oAuthInfo);
                    Bundle outBundle = new Bundle();
                    try {
                        // Binder index 0 is used as the OAuth account service; getCode fills
                        // outBundle in place.
                        IOAuthAccountService service = IOAuthAccountService.Stub.asInterface(binderService.queryBinder(0));
                        service.getCode(inBundle,outBundle);
                        String token = outBundle.getString("oauth_access_token", "");
                        // An empty token means the service could not authorize silently, so the
                        // user is sent to the account app to log in instead of receiving an error.
                        if (TextUtils.isEmpty(token)) {
                            Bundle mInBundle = BundleUtils.genInBundleOAuthInfo(oAuthInfo);
                            startApkLogin(context, response, mInBundle);
                            return;
                        }
                        handleOutBundle(outBundle, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, a RemoteException included, falls back to the web page
                        // instead of reporting an error.
                        goToWebOAuthActivity(context, oAuthInfo, response);
                    }
                }
            };
            mServiceHandler.sendRequest(asyncRequest);
            return;
        }
        goToWebOAuthActivity(context, mOAuthInfo, mOAuthResponse);
    }

    //通过账户服务请求授权，不支持或出错时回调错误
    private void requestWebssOAuth(OAuthCallBack callBack, final Context context) {
        final OAuthCallBackWrapper callBackWrapper = new OAuthCallBackWrapper(mOAuthInfo, callBack);
        mOAuthResponse = new OAuthResponse(callBackWrapper);
        boolean supportOAuthVersion = PackageUtils.isNubiaSupportOAuthVersion(context);
        boolean hasAccountPermission = PackageUtils.isCheckAccountPermisson(context);
        if (supportOAuthVersion && hasAccountPermission) {
            if (!PackageUtils.isAccountLogin(context)) {
                Bundle bundle = BundleUtils.genInBundleOAuthInfo(mOAuthInfo);
                startApkLogin(context, mOAuthResponse, bundle);
                return;
            }
            ServiceAsyncRequest asyncRequest = new ServiceAsyncRequest() {
                @Override
                protected void processRequest(IBinderService binderService) {
                    final OAuthInfo oAuthInfo = mOAuthInfo;
                    final OAuthResponse response = mOAuthResponse;
                    Bundle inBundle = BundleUtils.genInBundleOAuthInfo(oAuthInfo);
                    Bundle outBundle = new Bundle();
                    try {
                        IOAuthAccountService service = IOAuthAccountService.Stub.asInterface(binderService.queryBinder(0));
                        service.getCode(inBundle,outBundle);
                        String token = outBundle.getString("oauth_access_token", "");
                        if (TextUtils.isEmpty(token)) {
                            Bundle mInBundle = BundleUtils.genInBundleOAuthInfo(oAuthInfo);
                            startApkLogin(context, response, mInBundle);
                            return;
                        }
                        handleOutBundle(outBundle, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                        OAuthError e1 = new OAuthError(" 2001", "exception");
                        handlerCallBack(mOAuthResponse,null,e1);
                    }
                }
            };
            mServiceHandler.sendRequest(asyncRequest);
            return;
        }
        OAuthError myError = new OAuthError("2000", "app no support");
        handlerCallBack(mOAuthResponse,null,myError);
    }

    @Override
    public void ssWebOneKeyOAuthCode(OAuthTokenCallBack callBack, Context context) {
        // Mirrors checkParams but reports each failure through callBack.onError with code "0"
        // instead of throwing. That call happens directly on the caller's thread rather than being
        // posted.
        if (mOAuthInfo == null) {
            callBack.onError(new OAuthError("0","oauthinfo is null"));
            return;
        }
        if (TextUtils.isEmpty(mOAuthInfo.getClientId())) {
            callBack.onError(new OAuthError("0","client_id is null"));
            return;
        }
        if (TextUtils.isEmpty(mOAuthInfo.getRedirectUri())) {
            callBack.onError(new OAuthError("0","redirect_uri is empty"));
            return;
        }
        // Stored here because this path does not go through checkParams.
        mCallBack = callBack;
        mOAuthInfo.setResponseType("code");
        mServiceHandler = new ServiceRequestHandler(context);
        requestWebssOAuth(callBack, context);
    }

    /**
     * NetApis.getCode returns its NetResponse directly, so this method blocks for the request, and
     * onCode runs it on a new thread. A non-empty token is sent together with the client id, scope
     * and state; a missing token reports 3010 login_cancel.
     */
    private void handleOutBundle(Bundle outBundle, OAuthCallBack callBack) {
        if(outBundle != null&&!TextUtils.isEmpty(outBundle.getString("oauth_access_token", ""))){
            String accessToken = outBundle.getString("oauth_access_token", "");
            Map<String, String> map = new LinkedHashMap<>();
            map.put("access_token", accessToken);
            map.put("client_id", mOAuthInfo.getClientId());
            map.put("scope", mOAuthInfo.getScope());
            map.put("state", mOAuthInfo.getState());
            NetResponse response = NetApis.getInstance().getCode(map);
            int errorCode = response.getCode();
            // A non-zero code, or code 0 with no response body, becomes an error carrying that
            // code; for example, code 0 without a body reports error "0" with the response
            // message.
            if (errorCode != 0 || response.getResponse() == null) {
                handlerCallBack(callBack, null, new OAuthError(String.valueOf(errorCode), response.getMessage()));
            } else {
                try {
                    LinkedHashMap<String, String> codemap = new LinkedHashMap<>();
                    // A non-String value under "code" or "state" throws ClassCastException, which
                    // is reported as "json exception".
                    String codex = (String) response.get("code");
                    codemap.put("code", codex);
                    codemap.put("state", (String) response.get("state"));
                    // The token built here has only code and state; its access token, expiry,
                    // scope and client key are null.
                    handlerCallBack(callBack, new OAuthToken(codemap), null);
                }catch(Exception e){
                    e.printStackTrace();
                    handlerCallBack(callBack,null,new OAuthError("json exception", "json exception"));
                }
            }
        }else{
            handlerCallBack(callBack,null,new OAuthError("3010", "login_cancel"));
        }
    }
    /**
     * Posts to the main looper. A non-null token takes precedence over the error, and when both
     * are null nothing is delivered; onToken relies on this order because it always passes an
     * error.
     */
    private void handlerCallBack(final OAuthCallBack callBack, final OAuthToken token, final OAuthError error) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    callBack.onSuccess(token);
                    return;
                }
                if (error != null) {
                    callBack.onError(error);
                }
            }
        };

        mHandler.post(runnable);
    }

    /**
     * Passes info as a Serializable and the response, which carries the wrapped callback, as a
     * Parcelable, under the keys oauthinfo and oauth_response.
     */
    private void goToWebOAuthActivity(Context context, OAuthInfo info, OAuthResponse response) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("oauthinfo", info);
        bundle.putParcelable("oauth_response", response);
        intent.putExtras(bundle);
        intent.setClass(context, WebOAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * Called by the wrapper after a final success or error. It releases the request handler and
     * drops the stored callback, but leaves mOAuthInfo and mOAuthResponse as they are.
     */
    private void destroy() {
        if (mServiceHandler != null) {
            mServiceHandler.release();
        }
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    /**
     * Delegates without validating here; UserManagerProxy checks the arguments and throws
     * IllegalArgumentException on an empty client id or token.
     */
    public void getUserOpenInfo(String client_id, String access_token, OAuthUseInfoCallBack callBack){
        if(mStub != null){
            mStub.getUserOpenInfo(client_id,access_token,callBack);
        }
    }

    public void getUserInfo(String client_id, String access_token, OAuthUseInfoCallBack callBack){
        if(mStub != null){
            mStub.getUserInfo(client_id,access_token,callBack);
        }
    }


    /**
     * Opens the account app's intro screen with the OAuth action, the caller's package name, an
     * SDK version string and the response extra. A given bundle gets the same package name and
     * version added, and its OAuth fields are merged into the extras.
     */
    private void startApkLogin(Context context, OAuthResponse oAuthResponse, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction("cn.dradaria.account.OAUTH_ACTION");
        intent.putExtra("packagename", context.getPackageName());
        intent.putExtra("SDK_VERSION", "1.0.3");
        if (bundle != null) {
            bundle.putString("packagename", context.getPackageName());
            bundle.putString("SDK_VERSION", "1.0.3");
            intent.putExtras(bundle);
        }
        intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.AccountIntroActivity");
        intent.putExtra("oauth_response", oAuthResponse);
        context.startActivity(intent);
    }

    /**
     * 请求网页同步登录，手机不支持时回调错误
     */
    @Override
    public void appWebSynlogin(final String webUrl, final WebSynLoginCallBack callBack, final Activity activity) {
        // The handler gets the application context, while results still go back through
        // activity.runOnUiThread.
        mServiceHandler = new ServiceRequestHandler(activity.getApplicationContext());
        if (PackageUtils.isNubiaSupportWebSynLogin(activity)) {
            ServiceAsyncRequest asyncRequest = new ServiceAsyncRequest() {
                @Override
                protected void processRequest(IBinderService binderService) {
                    try {
                        SDKLogUtils.d("webUrl",webUrl);
                        IOAuthAccountService service = IOAuthAccountService.Stub.asInterface(binderService.queryBinder(0));
                        Bundle mInBundle = new Bundle();
                        mInBundle.putString("web_url",webUrl);
                        Bundle mOutBundle = new Bundle();
                        service.appWebSynlogin(mInBundle,mOutBundle);
                        // The error text is read only when no sync URL came back. For example, an
                        // out bundle with an empty syn_url and error "denied" ends in
                        // onError("denied").
                        String synUrl = "";
                        if(mOutBundle != null ){
                            synUrl = mOutBundle.getString("syn_url","");
                        }
                        String errorMessage = "";
                        if(TextUtils.isEmpty(synUrl)){
                            if(mOutBundle != null ){
                                errorMessage = mOutBundle.getString("error","");
                            }
                        }
                        SDKLogUtils.d("synUrl",synUrl);
                        SDKLogUtils.d("errerMg",errorMessage);
                        activity.runOnUiThread(new WebSynLoginRunnable(callBack, synUrl, errorMessage));
                    }catch (Exception e){
                        // On an exception the error is logged and reported through onError.
                        e.printStackTrace();
                        activity.runOnUiThread(new WebSynLoginRunnable(callBack, "", "exception"));
                    }

                }
            };
            mServiceHandler.sendRequest(asyncRequest);
            return;
        }else {
            // Reported synchronously on the caller's thread, unlike the results above, which are
            // run on the UI thread.
            callBack.onError("app no support");
        }
    }

    /**
     * Chooses the outcome only by whether synUrl is empty: non-empty calls onSuccess, otherwise
     * onError with errorMessage, which may itself be empty.
     */
    class WebSynLoginRunnable implements Runnable{
        private WebSynLoginCallBack callBack;
        private String synUrl;
        private String errorMessage;

        public WebSynLoginRunnable(WebSynLoginCallBack callBack, String synUrl, String errorMessage) {
            this.synUrl = synUrl;
            this.errorMessage = errorMessage;
            this.callBack =  callBack;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(synUrl)) {
                callBack.onSuccess(synUrl);
            } else {
                callBack.onError(errorMessage);
            }
        }
    }
  /**
   * The info argument is not used. Success and error forward and then destroy(); onUserInfo
   * forwards without releasing anything; onToken delivers the account app's token.
   */
  class OAuthCallBackWrapper extends OAuthCallBackAdapter {
        public OAuthCallBackWrapper(OAuthInfo info, OAuthCallBack callBack) {
            super(callBack);
        }

        public OAuthCallBackWrapper(OAuthCallBack callBack) {
            super(callBack);
        }

        @Override
        public void onError(OAuthError error) throws RemoteException {
            mOAuthBack.onError(error);
            destroy();
        }

        @Override
        public void onSuccess(OAuthToken token) throws RemoteException {
            mOAuthBack.onSuccess(token);
            destroy();
        }

        @Override
        public void onUserInfo(UserInfo info) throws RemoteException {
            mOAuthBack.onUserInfo(info);
        }

        /**
         * handleOutBundle blocks on its network call, so it runs on a new thread here. Its result
         * goes to a new OAuthResponse wrapping this wrapper.
         */
        @Override
        public void onCode(final Bundle bundle) throws RemoteException {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handleOutBundle(bundle, new OAuthResponse(OAuthCallBackWrapper.this));
                }
            }).start();
        }

      @Override
      public void onToken(Bundle bundle) throws RemoteException {
          // The account app hands back the token itself, under OAuthToken's keys; like onCode, a
          // missing token is login_cancel.
          Map<String, String> map = new LinkedHashMap<>();
          if (bundle != null) {
              for (String key : bundle.keySet()) {
                  map.put(key, bundle.getString(key));
              }
          }
          // OAuthToken's constructor ignores keys outside its six. For example, a bundle holding
          // only access_token "a" gives a token with access token "a", and onSuccess is posted.
          OAuthToken token = new OAuthToken(map);
          handlerCallBack(new OAuthResponse(this), TextUtils.isEmpty(token.getAccessToken()) ? null : token,
                  new OAuthError("3010", "login_cancel"));
      }
  }
}
