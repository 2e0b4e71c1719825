/*
 * Runs the app's account login through a passport SDK, from the SDK result to server verification
 * to adding the account in AccountManager. loginWithProvider, loginBySmsCode2 and the union login
 * UI started by initLoginConfig each hand the SDK's JSON result to a parser, which builds a
 * LoginUserInfo and calls verifyAndAddAccount. That method sends a Volley request, and a 200
 * status adds the account and registers this object with AccountManager, so success is reported
 * later through onAccountAdded. The loggingIn flag, providerCode, smsToken, checkCode and the
 * weakly held listeners are shared by all of these paths. The static activity and userEntity only
 * exist after initLoginConfig has run.
 */
package com.evrovan.androidtool.account;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.share.ShareHelper;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.UnionLoginManager;
import com.evrovan.passportsdk.UnionLoginUiController;
import com.evrovan.passportsdk.UnionPhoneLoginManager;
import com.evrovan.passportsdk.entity.LoginItem;
import com.evrovan.passportsdk.entity.UiConfig;
import com.evrovan.passportsdk.entity.UnionPhoneEntity;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.http.ImageDownloaderListener;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.plus.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All operations related to logging in, including QQ, WeChat and Weibo.
 */
public final class AccountLogin implements AccountManager.AccountListener {
    /**
     * The only instance, since the constructor is private, so all the login state below is shared
     * by the whole process; creating it calls MobileTools.getInstance().
     */
    public static final AccountLogin INSTANCE = new AccountLogin();
    /**
     * Client id passed to every passport manager created here and written into both user entities.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * Overwritten by each createLoginManager2 call, so it holds only the most recently created
     * manager.
     */
    private ILoginManager loginManager;
    /**
     * Created lazily by launchUnionLoginUi and then reused; startPhoneBind always replaces it.
     */
    private UnionLoginUiController uiController;
    /**
     * Held weakly so the listener can be collected; getLoginStateListener then returns null and
     * every notify path skips the call.
     */
    private WeakReference<LoginStateListener> loginStateListenerRef;
    private WeakReference<SmsCodeCallback> smsCodeCallbackRef;
    /**
     * Set when loginWithProvider or loginBySmsCode2 starts and cleared only by notifyLoginFail or
     * notifyLoginSuccess; while it is true, further start calls return at once.
     */
    private boolean loggingIn;
    /**
     * Stage of the logging-in process:
     * <ul>
     * <li> 1: Logging in, trying to get login result from SDK. Or in other words,
     * interacting with QQ or WeChat.
     * <li> 2: Get result from SDK, send it back to server for verification.
     * <li> 3: Verified by server, add it to AccountManager.
     * </ul>
     */
    private int loginStage;
    /**
     * Caller-supplied start time of the current login, -1 before any login has started.
     */
    private long startTime = -1;
    /**
     * Set by initLoginConfig and used by launchUnionLoginUi and startPhoneBind to build the UI
     * controller, so initLoginConfig has to run before either of them.
     */
    private static Activity currentActivity;
    /**
     * Login type code sent to the server and stored with the account: QQ 0, WECHAT 1, WEIBO 3, SSO
     * 4, SMS or PHONE 5; -1 before any login.
     */
    private int providerCode = -1;
    /**
     * Remembered by sendSmsCode2 (only when non-empty) and by fetchCheckCode, then read by
     * loginBySmsCode2.
     */
    private String smsToken;
    /**
     * Image code remembered by sendSmsCode2 when non-empty and passed on by loginBySmsCode2.
     */
    private String checkCode;

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Rebuilt by each initLoginConfig call; showPhoneLoginUi and startPhoneBind modify it in
     * place, so it must already exist when they run.
     */
    private static UserEntity userEntity;
    private static UnionPhoneEntity unionPhoneEntity;
    /**
     * Filled once in the constructor and given to every manager from createLoginManager2; it is
     * separate from the static userEntity.
     */
    private UserEntity defaultUserEntity;

    /**
     * Login error code sent to callback.
     */
    private int errorCode;

    /**
     * Outcome of requestSgUnionId: onNeedBind covers both a missing or invalid bound phone and the
     * SDK codes 70001 and 70011.
     */
    public interface SgUnionIdCallback {
        void onSuccess();

        void onFail(int errorCode, String errMsg);

        void onNeedBind();
    }

    /**
     * Callback for login state.
     */
    interface LoginStateListener {
        /**
         * Thirdparty activity like QQ, WeChat is started.
         */
        void onThirdpartyActivityStarted();

        /**
         * Verification started.
         */
        void onVerifyingStarted();

        /**
         * Add started.
         */
        void onAddingStarted();

        /**
         * Login success.
         *
         * @param account Account that has just logged in.
         */
        void onLoginSuccess(AccountInfo account);

        /**
         * Login fail.
         *
         * @param errorCode Error code of the failure.
         */
        void onLoginFail(int errorCode);
    }

    /**
     * Receives the outcome of sendSmsCode2 and sendBindSmsCode; failure codes are 8 unless the SDK
     * reported 20257 or 20204.
     */
    interface SmsCodeCallback {
        /**
         * Send code success.
         */
        void onSendCodeSuccess();

        /**
         * Send code fail.
         *
         * @param errorCode Error code of the failure.
         */
        void onSendCodeFail(int errorCode, String errorMsg);
    }

    /**
     * Runs once, for INSTANCE, so defaultUserEntity is still null here and the block always fills
     * it with the app ids, client credentials and SSO package list.
     */
    private AccountLogin() {
        if (defaultUserEntity == null) {
            defaultUserEntity = new UserEntity();
            defaultUserEntity.setQqMobileAppId(QQ_APP_ID);
            defaultUserEntity.setQqWapAppId(QQ_APP_ID);
            defaultUserEntity.setWeChatMobileAppId(ShareHelper.WeChatConfig.getAppId(MobileTools.getInstance()));
            defaultUserEntity.setClientId(CLIENT_ID);
            defaultUserEntity.setClientSecret("YOUR_CLIENT_SECRET");
            defaultUserEntity.setSgWebLoginShowThird(false);
            defaultUserEntity.setNewUiFlag(false);
            ArrayList<String> ssoAppList = new ArrayList<>();
            ssoAppList.add("com.sohu.inputmethod.sogou");
            ssoAppList.add("sogou.mobile.explorer.speed");
            ssoAppList.add("sogou.mobile.explorer");
            defaultUserEntity.setSsoAppList(ssoAppList);
        }

        // Publishes the entity as the factory's static default, so managers created through
        // LoginManagerFactory see the same configuration.
        LoginManagerFactory.userEntity = defaultUserEntity;
    }

    /**
     * Login with the given provider.
     */
    void loginWithProvider(final Activity activity, long startTime, LoginManagerFactory.ProviderType type) {
        // Guards against a second login starting while one is in progress; the call is dropped
        // without notifying anyone.
        if (loggingIn) {
            return;
        }

        loggingIn = true;
        this.startTime = startTime;

        // Only these four types change providerCode; any other type, such as SOGOU, leaves the
        // value from the previous login.
        if (type == LoginManagerFactory.ProviderType.QQ) {
            providerCode = 0;
        } else if (type == LoginManagerFactory.ProviderType.WECHAT) {
            providerCode = 1;
        } else if (type == LoginManagerFactory.ProviderType.WEIBO) {
            providerCode = 3;
        } else if (type == LoginManagerFactory.ProviderType.SSO) {
            providerCode = 4;
        }
        try {
            // Stage and callback come before the SDK call so the UI can react before the
            // third-party screen opens.
            loginStage = 1;
            LoginStateListener listener = getLoginStateListener();
            if (listener != null) {
                listener.onThirdpartyActivityStarted();
            }
            // The SDK result goes to LoginUiListener, which parses it and continues with
            // verifyAndAddAccount.
            ILoginManager loginManager = createLoginManager2(activity, type);
            loginManager.login(activity, null, new LoginUiListener(), false);
        } catch (Exception e) {
            // Any exception while creating or starting the manager ends the attempt with code 6,
            // which also clears loggingIn.
            notifyLoginFail(6);
            e.printStackTrace();
        }
    }

    /**
     * Token and image code are stored only when non-empty, so a later call with blanks keeps the
     * earlier values for loginBySmsCode2.
     */
    synchronized void sendSmsCode2(final Activity activity, String phoneNum, String token, final String imgCode,
                                   final SmsCodeCallback callback) {
        if (!TextUtils.isEmpty(token)) {
            this.smsToken = token;
        }
        if (!TextUtils.isEmpty(imgCode)) {
            this.checkCode = imgCode;
        }
        PassportLoginManager loginManager = PassportLoginManager.getInstance(activity, AccountLogin.CLIENT_ID
                , "YOUR_CLIENT_SECRET");

        loginManager.sendSmsCode(phoneNum, token, imgCode, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject p0) {
                // A null payload counts as a failure with code 8; it goes to the passed callback,
                // or to the registered one only when none was passed.
                if (p0 == null) {
                    if (callback != null) {
                        callback.onSendCodeFail(8, "");
                    } else {
                        SmsCodeCallback cb1 = AccountLogin.this.getSmsCodeCallback();
                        if (cb1 != null) {
                            cb1.onSendCodeFail(8, "");
                        }
                    }
                    return;
                }
                // On success both the passed and the registered callback are told, so an object
                // that is both hears it twice.
                if (callback != null) {
                    callback.onSendCodeSuccess();
                }

                SmsCodeCallback cb = AccountLogin.this.getSmsCodeCallback();
                if (cb != null) {
                    cb.onSendCodeSuccess();
                }
            }

            @Override
            public void onFail(int code, String errMsg) {
                // Only 20257 and 20204 reach the callback unchanged; for example an SDK code of
                // 500 is reported as 8.
                if (code != 20257 && code != 20204) {
                    code = 8;
                }
                if (callback != null) {
                    callback.onSendCodeFail(code, errMsg);
                } else {
                    SmsCodeCallback cb = AccountLogin.this.getSmsCodeCallback();
                    if (cb != null) {
                        cb.onSendCodeFail(code, errMsg);
                    }
                }
            }
        });
    }

    /**
     * Reports results exactly like sendSmsCode2 but goes through the union login manager's
     * bind-phone request, and stores none of its arguments in the shared fields.
     */
    synchronized void sendBindSmsCode(Activity activity, String phone, String ticket, String checkCode,
                                      String smsToken, final SmsCodeCallback callback) {
        UnionLoginManager unionLoginManager = UnionLoginManager.getInstance(activity, CLIENT_ID,
                "YOUR_CLIENT_SECRET");

        unionLoginManager.sendBindMobileSmsCode(activity, phone, ticket, checkCode, smsToken, new IResponseUIListener
                () {

            @Override
            public void onSuccess(JSONObject p0) {
                if (p0 == null) {
                    if (callback != null) {
                        callback.onSendCodeFail(8, "");
                    } else {
                        SmsCodeCallback cb1 = AccountLogin.this.getSmsCodeCallback();
                        if (cb1 != null) {
                            cb1.onSendCodeFail(8, "");
                        }
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSendCodeSuccess();
                }
                SmsCodeCallback cb = AccountLogin.this.getSmsCodeCallback();
                if (cb != null) {
                    cb.onSendCodeSuccess();
                }
            }

            @Override
            public void onFail(int code, String reason) {
                if (code != 20257 && code != 20204) {
                    code = 8;
                }
                if (callback != null) {
                    callback.onSendCodeFail(code, reason);
                } else {
                    SmsCodeCallback cb = AccountLogin.this.getSmsCodeCallback();
                    if (cb != null) {
                        cb.onSendCodeFail(code, reason);
                    }
                }
            }
        });
    }


    /**
     * The current account's loginType picks the provider: 1 WECHAT, 3 WEIBO, 4 SOGOU, 5
     * UNIONPHONE, and any other value QQ. With no current user nothing is requested and the
     * callback is never called.
     */
    public synchronized void requestSgUnionId(Activity activity, final SgUnionIdCallback callback) {
        AccountInfo account = AccountManager.INSTANCE.getUser();
        LoginManagerFactory.ProviderType type = LoginManagerFactory.ProviderType.QQ;
        if (account != null) {
            if (account.loginType == 1) {
                type = LoginManagerFactory.ProviderType.WECHAT;
            } else if (account.loginType == 3) {
                type = LoginManagerFactory.ProviderType.WEIBO;
            } else if (account.loginType == 4) {
                type = LoginManagerFactory.ProviderType.SOGOU;
            } else if (account.loginType == 5) {
                type = LoginManagerFactory.ProviderType.UNIONPHONE;
            }
            ILoginManager loginManager = createLoginManager2(activity, type);
            loginManager.requestUserWithSgUnionId(new IResponseUIListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A null payload ends silently; the callback gets neither success nor
                    // failure.
                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        // optString returns an empty string for a missing key, so the emptiness
                        // checks below also cover absent fields.
                        String UnionId = jsonObject.optString("sgunionid");
                        String boundPhone = jsonObject.optString("sec_mobile");
                        // A missing union id ends in onFail with code 3 through the catch below.
                        if (TextUtils.isEmpty(UnionId)) {
                            throw new AccountLoginException("sgunionid is empty.");
                        }
                        // The bound phone must be non-empty, must not be the literal text "null",
                        // and must pass Utils.isPhone; otherwise the user is asked to bind first.
                        if (TextUtils.isEmpty(boundPhone) || TextUtils.isEmpty(UnionId) || TextUtils.equals
                                (boundPhone, "null") || !Utils.isPhone(boundPhone)) {
                            if (callback != null) {
                                callback.onNeedBind();
                            }
                        } else {
                            try {
                                // Stores the union id under the key from getSgUnionIdKey; any
                                // exception while saving becomes onFail with code 3.
                                PreferenceUtil.putString(activity, getSgUnionIdKey(), UnionId);
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onFail(3, e.getMessage());
                                }
                            }
                        }
                    } catch (AccountLoginException e) {
                        if (callback != null) {
                            callback.onFail(3, e.getMessage());
                        }
                    }

                }

                @Override
                public void onFail(int errorCode, String errMsg) {
                    // These two codes go to onNeedBind, the same as a missing phone; every other
                    // code goes to onFail unchanged.
                    if (errorCode == 70001 || errorCode == 70011) {
                        if (callback != null) {
                            callback.onNeedBind();// 需要绑定
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(errorCode, errMsg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the preference key from the current user's sgUnionId, for example "abc" gives
     * "sgunionid:abc"; a user must be logged in because info is dereferenced.
     */
    public static String getSgUnionIdKey() {
        AccountInfo info = AccountManager.INSTANCE.getUser();
        return "sgunionid:" + info.sgUnionId;
    }

    /**
     * Saves the token for loginBySmsCode2, then the SDK delivers the check-code image to the given
     * listener.
     */
    synchronized void fetchCheckCode(Activity activity, String token, ImageDownloaderListener listener) {
        this.smsToken = token;
        PassportLoginManager loginManager = PassportLoginManager.getInstance(activity, AccountLogin.CLIENT_ID
                , "YOUR_CLIENT_SECRET");
        loginManager.getCheckCode(token, listener);
    }

    /**
     * Follows the same guard and stages as loginWithProvider, with providerCode fixed at 5, and
     * relies on smsToken and checkCode saved by earlier calls.
     */
    synchronized void loginBySmsCode2(Activity activity, long startTime, String phoneNum, String code) {
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        this.startTime = startTime;
        providerCode = 5;
        try {
            loginStage = 1;
            LoginStateListener listener = getLoginStateListener();
            if (listener != null) {
                listener.onThirdpartyActivityStarted();
            }
            PassportLoginManager loginManager = PassportLoginManager.getInstance(activity,
                    AccountLogin.CLIENT_ID, "YOUR_CLIENT_SECRET");
            loginManager.loginBySmsCode(phoneNum, code, smsToken, checkCode, new LoginUiListener());
        } catch (Exception e) {
            notifyLoginFail(6);
            e.printStackTrace();
        }
    }

    /**
     * Picks the provider from loginType with the same mapping as requestSgUnionId and logs out
     * through a new manager; with no current user it does nothing.
     */
    synchronized void logout(Activity activity) {
        AccountInfo account = AccountManager.INSTANCE.getUser();
        if (account != null) {
            LoginManagerFactory.ProviderType type = LoginManagerFactory.ProviderType.QQ;
            if (account.loginType == 1) {
                type = LoginManagerFactory.ProviderType.WECHAT;
            } else if (account.loginType == 3) {
                type = LoginManagerFactory.ProviderType.WEIBO;
            } else if (account.loginType == 4) {
                type = LoginManagerFactory.ProviderType.SOGOU;
            } else if (account.loginType == 5) {
                type = LoginManagerFactory.ProviderType.UNIONPHONE;
            }
            ILoginManager loginManager = createLoginManager2(activity, type);
            if (loginManager != null) {
                loginManager.logout();
            }
        }
    }


    /**
     * Creates a new manager on each call from defaultUserEntity and keeps it in the loginManager
     * field.
     */
    ILoginManager createLoginManager2(Activity activity, LoginManagerFactory.ProviderType type) {
        // Create corresponding login manager.
        loginManager = LoginManagerFactory.getInstance(activity).createLoginManager(activity, defaultUserEntity, type);
        return loginManager;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    void setLoginStateListener(LoginStateListener listener) {
        loginStateListenerRef = new WeakReference<>(listener);
    }

    void setSmsCodeCallback(SmsCodeCallback listener) {
        smsCodeCallbackRef = new WeakReference<>(listener);
    }

    /**
     * AccountManager calls this after the add started in handleVerifyResponse, which finishes the
     * login by clearing loggingIn and reporting success.
     */
    @Override
    public void onAccountAdded(AccountInfo accountInfo) {
        notifyLoginSuccess(accountInfo);
    }

    @Override
    public void onAccountDeleted(AccountInfo accountInfo) {

    }

    @Override
    public void onAccountManagerLoaded(AccountInfo accountInfo) {

    }

    /**
     * Returns null when no listener was set or it has been collected; callers must check.
     */
    private LoginStateListener getLoginStateListener() {
        return loginStateListenerRef != null ? loginStateListenerRef.get() : null;
    }

    private SmsCodeCallback getSmsCodeCallback() {
        return smsCodeCallbackRef != null ? smsCodeCallbackRef.get() : null;
    }

    /**
     * Stage 2 begins here. The URL is the login base plus "iv=39&login_type=", the type code, "&"
     * and the pingback string; for a WECHAT login it contains "login_type=1". The request also
     * carries sgId, and AccountVerifyListener handles both outcomes.
     */
    private synchronized void verifyAndAddAccount(LoginUserInfo loginInfo) {
        loginStage = 2;
        LoginStateListener listener = getLoginStateListener();
        if (listener != null) {
            listener.onVerifyingStarted();
        }

        // Assemble the url params.
        AccountVerifyListener accountVerifyListener = new AccountVerifyListener(loginInfo);
        String url = AppConstants.loginUrl + "iv=39&login_type=" + loginInfo.loginType + "&" + PBManager.getInstance()
                .getRequestAppendStr();
        AccountVerifyRequest request = new AccountVerifyRequest(url, accountVerifyListener, accountVerifyListener,
                loginInfo.sgId);
        // The request runs asynchronously, and this method returns before the server answers.
        NetworkRequest.getRequestQueue().add(request);
    }

    /**
     * Clears the guard so a new login can start, and keeps the code in errorCode.
     */
    private void notifyLoginFail(int error) {
        loggingIn = false;
        errorCode = error;
        LoginStateListener listener = getLoginStateListener();
        if (listener != null) {
            listener.onLoginFail(error);
        }
    }

    /**
     * Leaves errorCode as set by the last failure.
     */
    private void notifyLoginSuccess(AccountInfo account) {
        loggingIn = false;
        LoginStateListener listener = getLoginStateListener();
        if (listener != null) {
            listener.onLoginSuccess(account);
        }
    }


    /**
     * Builds a fresh userEntity and unionPhoneEntity with a two-item login UI, turns on SDK debug
     * logging and then pre-fetches the phone number. Success launches the union login UI with this
     * config, while failure switches to the config from showPhoneLoginUi.
     */
    public void initLoginConfig(final Activity activity, long startTime) {
        currentActivity = activity;
        userEntity = new UserEntity();
        userEntity.setQqMobileAppId(QQ_APP_ID);
        userEntity.setQqWapAppId(QQ_APP_ID);
        userEntity.setClientId(CLIENT_ID);
        userEntity.setClientSecret("YOUR_CLIENT_SECRET");
        userEntity.setWeChatMobileAppId(ShareHelper.WeChatConfig.getAppId(MobileTools.getInstance()));
        userEntity.setFileProviderAuthorities("com.evrovan.passportsdk.demo.fileproviders");
        userEntity.setPassportRegisterAgreeFlag(false);
        unionPhoneEntity = new UnionPhoneEntity();
        // The same unionPhoneEntity is also set as the extra entity below, so both point to one
        // object.
        userEntity.setUnionPhoneEntity(unionPhoneEntity);
        // cmcc
        unionPhoneEntity.setCmccAppId("YOUR_CMCC_APP_ID");
        unionPhoneEntity.setCmccAppKey("YOUR_CMCC_APP_KEY");
        // telecom
        unionPhoneEntity.setTelecomAppId("YOUR_TELECOM_APP_ID");
        unionPhoneEntity.setTelecomAppSecret("YOUR_TELECOM_APP_SECRET");
        //联通
        unionPhoneEntity.setUnicomAppId("YOUR_UNICOM_APP_ID");
        unionPhoneEntity.setUnicomAppSecret("YOUR_UNICOM_APP_SECRET");
        unionPhoneEntity.setLoginStyle(1);
        userEntity.setExtraEntity(unionPhoneEntity);
        UiConfig uiConfig = new UiConfig.Builder()
                .setV2LoginResultNote(false)
                .setLogoResourceId(R.drawable.icon)
                .setPolicyDisplayDialog(false)
                .addV2LoginItem(new LoginItem.Builder()
                        .setProviderType(LoginManagerFactory.ProviderType.QQ)
                        .setIconRes(R.drawable.passport_v2_login_qq)
                        .setName("QQ")
                        .build())
                .addV2LoginItem(new LoginItem.Builder()
                        .setProviderType(LoginManagerFactory.ProviderType.WECHAT)
                        .setIconRes(R.drawable.passport_v2_login_weixin)
                        .setName("微信")
                        .build()).build();
        userEntity.setUiConfig(uiConfig);
        // Both SDK loggers are set to level 0 before the union phone calls.
        LogUtils.setLevel(0);
        Logger.setLogLevel(0);
        //启用移动sdk的debugMode
        try {
            // An exception here is swallowed so that setup still reaches the pre-fetch.
            AuthnHelper.setDebugMode(true);
        } catch (Exception e) {
        }
        // The pre-fetch result only decides which UI config is used; both branches end in
        // launchUnionLoginUi.
        UnionPhoneLoginManager.getPrePhoneScrip(currentActivity, userEntity, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d("NewLoginActivity", "预取号 onSuccess() called with: jsonObject = [" + jsonObject + "]");
                launchUnionLoginUi();
            }

            @Override
            public void onFail(int reasonCode, String reason) {
                LogUtil.d("NewLoginActivity", "返回信息：预取号 onFail i" + reasonCode + ",s=" + reason);
                showPhoneLoginUi();
            }
        });

    }

    /**
     * Replaces the UI config with one that adds a five-digit SMS code and exit on success, then
     * launches the UI; userEntity must already exist from initLoginConfig.
     */
    public void showPhoneLoginUi() {
        UiConfig uiConfig = new UiConfig.Builder()
                .setLogoResourceId(R.drawable.icon)
                .setPolicyDisplayDialog(false)
                .setSmsCodeLength(5)
                .setV2LoginResultNote(false)
                .setV2LoginSuccessExit(true)
                .addV2LoginItem(new LoginItem.Builder().setProviderType(LoginManagerFactory.ProviderType.QQ)
                        .setIconRes(R.drawable.passport_v2_login_qq).setName("QQ").build())
                .addV2LoginItem(new LoginItem.Builder().setProviderType(LoginManagerFactory.ProviderType.WECHAT)
                        .setIconRes(R.drawable.passport_v2_login_weixin).setName("微信").build())
                .build();
        userEntity.setUiConfig(uiConfig);
        launchUnionLoginUi();
    }

    private void launchUnionLoginUi() {
        // The controller is built once; later launches reuse it even after initLoginConfig has
        // replaced userEntity.
        if (uiController == null) {
            uiController = LoginManagerFactory.getInstance(currentActivity).createUnionLoginUiController(
                    currentActivity, userEntity);
        }

        // Results take the same path as LoginUiListener, except that handleLoginResult reads the
        // provider from the JSON "type".
        uiController.startPhoneLogin(currentActivity, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The login result carries the session id, so it is not logged.
                LogUtil.d("NewLoginActivity", "onSuccess");
                handleLoginResult(jsonObject);
            }

            @Override
            public void onFail(int reasonCode, String reason) {
                LogUtil.d("NewLoginActivity", "onFail");
                handleLoginError(reasonCode);
            }
        });
    }

    /**
     * Turns an SDK code into a callback code: cancel or denial gives 4, network problems 2 when
     * online or 1 when offline, not installed 7, 20216 or 21003 gives 9, and anything else 3. For
     * example -15 while offline gives 1.
     */
    private void handleLoginError(int reasonCode) {
        int status;
        switch (reasonCode) {
            case PassportConstant.ERR_CODE_LOGIN_CANCEL:
            case -7:
            case PassportConstant.ERR_CODE_LOGIN_NOT_AUTH_APP:
            case PassportConstant.ERR_CODE_LOGIN_CANCEL_AUTH://用户取消授权
            case PassportConstant.ERR_CODE_AUTH_DENIED://用户拒绝授权
                status = 4;
                break;
            case 408:
            case -15:
            case -13:
            case PassportConstant.ERR_CODE_NO_NETWORK:
            case PassportConstant.ERR_CODE_LOGIN_NETWORK_QUALITY:
                // Connectivity is checked when the failure arrives, not when the login started.
                status = NetworkUtil.isOnline(MobileTools.getInstance()) ? 2 : 1;
                break;
            case PassportConstant.ERR_CODE_NOT_INSTALL:
                status = 7;
                break;
            case 20216:
            case 21003:
                status = 9;
                break;
            default:
                status = 3;
                break;
        }
        notifyLoginFail(status);
    }

    /**
     * Every field except gender is read with getString, so a missing key throws JSONException and
     * ends in code 3; gender falls back to 0 through optInt.
     */
    private void handleLoginResult(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                throw new AccountLoginException("JSONObject result is null.");
            }

            try {
                String sgId = jsonObject.getString("sgid");
                String userId = jsonObject.getString("userid");
                int gender = jsonObject.optInt("gender");
                String uniqname = jsonObject.getString("uniqname");
                String largeAvatar = jsonObject.getString("large_avatar");
                String midAvatar = jsonObject.getString("mid_avatar");
                String tinyAvatar = jsonObject.getString("tiny_avatar");
                if (TextUtils.isEmpty(sgId)) {
                    throw new AccountLoginException("sgId is empty.");
                }
                // "type" is required; an unlisted value keeps providerCode from the previous
                // login.
                String type = jsonObject.getString("type");

                if ("PHONE".equals(type)) {
                    providerCode = 5;
                } else if ("WEIXIN".equals(type)) {
                    providerCode = 1;
                } else if ("QQ".equals(type)) {
                    providerCode = 0;
                } else if ("WEIBO".equals(type)) {
                    providerCode = 3;
                } else if ("SSO".equals(type)) {
                    providerCode = 4;
                }

                verifyAndAddAccount(new LoginUserInfo(providerCode, sgId, userId, uniqname, gender, largeAvatar,
                        midAvatar, tinyAvatar));
            } catch (JSONException e) {
                throw new AccountLoginException("result parsing error.", e);
            }
        } catch (AccountLoginException e) {
            notifyLoginFail(3);
        }
    }


    /**
     * Reuses the static userEntity, so initLoginConfig must have run. A new unionPhoneEntity is
     * set, but unlike initLoginConfig it is not set as the extra entity. The controller is always
     * rebuilt on currentActivity, while binding starts on the given activity, and the results go
     * straight to the caller's listener without touching login state.
     */
    public void startPhoneBind(Activity activity, String tempToken, final IResponseUIListener responseUIListener) {
        userEntity.setQqMobileAppId(QQ_APP_ID);
        userEntity.setQqWapAppId(QQ_APP_ID);
        userEntity.setClientId(CLIENT_ID);
        userEntity.setClientSecret("YOUR_CLIENT_SECRET");
        userEntity.setWeChatMobileAppId(ShareHelper.WeChatConfig.getAppId(MobileTools.getInstance()));
        userEntity.setFileProviderAuthorities("com.evrovan.passportsdk.demo.fileproviders");
        userEntity.setPassportRegisterAgreeFlag(false);
        unionPhoneEntity = new UnionPhoneEntity();
        unionPhoneEntity.setCmccAppId("YOUR_CMCC_APP_ID");
        unionPhoneEntity.setCmccAppKey("YOUR_CMCC_APP_KEY");
        // telecom
        unionPhoneEntity.setTelecomAppId("YOUR_TELECOM_APP_ID");
        unionPhoneEntity.setTelecomAppSecret("YOUR_TELECOM_APP_SECRET");
        //联通
        unionPhoneEntity.setUnicomAppId("YOUR_UNICOM_APP_ID");
        unionPhoneEntity.setUnicomAppSecret("YOUR_UNICOM_APP_SECRET");
        unionPhoneEntity.setLoginStyle(1);
        userEntity.setUnionPhoneEntity(unionPhoneEntity);
        uiController = LoginManagerFactory.getInstance(currentActivity).createUnionLoginUiController(
                currentActivity, userEntity);
        uiController.startPhoneBind(activity, tempToken, responseUIListener);
    }

    /**
     * Handles both Volley outcomes of one verification request for the LoginUserInfo it holds.
     */
    private class AccountVerifyListener implements Response.ErrorListener, Response.Listener {
        LoginUserInfo loginInfo;

        public AccountVerifyListener(LoginUserInfo loginInfo) {
            this.loginInfo = loginInfo;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            int error;
            // A network error is reported as 1 when the device is offline and as 3 otherwise.
            if (NetworkUtil.isOnline(MobileTools.getInstance())) {
                error = 3;
            } else {
                error = 1;
            }
            notifyLoginFail(error);
        }

        @Override
        public void onResponse(Object response) {
            // The cast relies on AccountVerifyRequest delivering an AccountVerifyResponse.
            handleVerifyResponse((AccountVerifyResponse) response);
        }

        public void handleVerifyResponse(AccountVerifyResponse response) {
            if (response == null) {
                notifyLoginFail(3);
                return;
            }
            // A status of 200 adds the account and moves to stage 3; success itself is reported
            // later through onAccountAdded, once this object is registered below.
            if (200 == response.status) {
                AccountManager.INSTANCE.addAccount(loginInfo.loginType, loginInfo.sgId, loginInfo.userId, loginInfo
                                .uniqueName, loginInfo.gender, loginInfo.largeAvatar, loginInfo.midAvatar,
                        loginInfo.tinyAvatar);
                loginStage = 3;
                LoginStateListener listener = getLoginStateListener();
                if (listener != null) {
                    listener.onAddingStarted();
                }

                AccountManager.INSTANCE.addAccountListener(AccountLogin.this);
            } else {
                int error;
                // Status 60001 maps to 5, and any other non-200 status maps to 3.
                if (60001 == response.status) {
                    error = 5;
                } else {
                    error = 3;
                }
                notifyLoginFail(error);
            }
        }
    }

    /**
     * Read-only record of the parsed login result that is carried from the SDK callback into
     * verification and AccountManager.addAccount.
     */
    private static class LoginUserInfo {
        final int loginType;
        final String sgId, userId, uniqueName, largeAvatar, midAvatar, tinyAvatar;
        final int gender;

        public LoginUserInfo(int loginType, String sgId, String userId, String uniqueName, int gender, String
                largeAvatar, String midAvatar, String tinyAvatar) {
            this.loginType = loginType;
            this.sgId = sgId;
            this.userId = userId;
            this.uniqueName = uniqueName;
            this.gender = gender;
            this.largeAvatar = largeAvatar;
            this.midAvatar = midAvatar;
            this.tinyAvatar = tinyAvatar;
        }
    }

    /**
     * Used only inside this class so that a null or unparsable result ends up in the single catch
     * that reports code 3.
     */
    private static class AccountLoginException extends Exception {
        public AccountLoginException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public AccountLoginException(String message) {
            super(message);
        }
    }

    /**
     * Used by loginWithProvider and loginBySmsCode2. It parses the same fields as
     * handleLoginResult but keeps the providerCode set when the login started.
     */
    private class LoginUiListener implements IResponseUIListener {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                if (jsonObject == null) {
                    throw new AccountLoginException("JSONObject result is null.");
                }

                try {
                    String sgId = jsonObject.getString("sgid");
                    String userId = jsonObject.getString("userid");
                    int gender = jsonObject.optInt("gender");
                    String uniqname = jsonObject.getString("uniqname");
                    String largeAvatar = jsonObject.getString("large_avatar");
                    String midAvatar = jsonObject.getString("mid_avatar");
                    String tinyAvatar = jsonObject.getString("tiny_avatar");
                    // sgid must be non-empty, because it identifies the account in the
                    // verification request.
                    if (TextUtils.isEmpty(sgId)) {
                        throw new AccountLoginException("sgId is empty.");
                    }

                    verifyAndAddAccount(new LoginUserInfo(providerCode, sgId, userId, uniqname, gender, largeAvatar,
                            midAvatar, tinyAvatar));
                } catch (JSONException e) {
                    throw new AccountLoginException("result parsing error.", e);
                }
            } catch (AccountLoginException e) {
                notifyLoginFail(3);
            }
        }

        @Override
        public void onFail(int reasonCode, String reason) {
            handleLoginError(reasonCode);
        }
    }
}
