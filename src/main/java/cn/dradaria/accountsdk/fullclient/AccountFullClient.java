/*
 * Wraps the account service's operations behind one process-wide client: get builds the instance
 * once, configures HttpApis with the app credentials, the device fields from initDeviceInfo, the
 * server type and wifiOnly, sets the log flag and starts the native helper; later calls return
 * that same instance until release clears it. Each network method checks its arguments, throwing
 * IllegalArgumentException through throwException when a check fails, then wraps one HttpApis call
 * in an anonymous HttpAsyncRequest and hands it to the shared HttpRequestHandler. If sendRequest
 * returns false, the listener at once receives a response with code -1 instead. The remaining
 * methods launch a login activity or forward unchanged to the AccountSimpleClient created with the
 * handler.
 */
package cn.dradaria.accountsdk.fullclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.dradaria.accountsdk.aidl.IAppWebSynLoginListener;
import cn.dradaria.accountsdk.aidl.ICheckPasswordListener;
import cn.dradaria.accountsdk.aidl.IGetAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetBaiduAccountInfoListener;
import cn.dradaria.accountsdk.aidl.IGetThirdBindInfoListener;
import cn.dradaria.accountsdk.common.CetificationLackingException;
import cn.dradaria.accountsdk.common.PhoneInfo;
import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.common.SDKUtils;
import cn.dradaria.accountsdk.http.HttpAsyncRequest;
import cn.dradaria.accountsdk.http.HttpRequestHandler;
import cn.dradaria.accountsdk.http.NetResponseListener;
import cn.dradaria.accountsdk.http.model.ArrayResponse;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.model.ImageCodeResponse;
import cn.dradaria.accountsdk.http.model.ValueResponse;
import cn.dradaria.accountsdk.http.util.HttpApis;
import cn.dradaria.accountsdk.http.util.HttpRequestorParams;
import cn.dradaria.accountsdk.http.util.NetErrorCode;
import cn.dradaria.accountsdk.service.ServiceErrorCode;
import cn.dradaria.accountsdk.simpleclient.AccountSimpleClient;
import cn.dradaria.nbaccount.NbAccountNative;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 账号sdk帮助类
 *
 * @see HttpApis
 */

@SuppressWarnings("unused")
public class AccountFullClient {

    /**
     * Request code that loginBySystemAccountOrOhterWays passes to startActivityForResult. The
     * calling Activity compares the requestCode it receives in onActivityResult against this value
     * (10001) to pick out the login result.
     */
    public static final int REQUEST_SELECT_LOGIN = 10001;

    /**
     * Package part of the explicit component launched by loginBySystemAccountOrOhterWays. It must
     * name the installed app that holds the activity class below, or the launch fails.
     */
    private static final String NUBIA_ACCOUNT_PKGNAME = "cn.dradaria.accounts";
    /**
     * Fully qualified activity class, split across two concatenated literals. The joined string
     * must name a class inside the package above; otherwise startActivityForResult throws
     * ActivityNotFoundException, which the launcher catches and logs.
     */
    private static final String NUBIA_ACCOUNT_SELECT_LOGIN_ACTIVITY = "cn" +
            ".dradaria.accounts.login.SelectLoginActivity";

    /**
     * Receives every HttpAsyncRequest built in this class. The boolean from its sendRequest
     * decides whether the caller gets the real result later or the -1 fallback immediately.
     */
    private final HttpRequestHandler mHandler;
    /**
     * Target for the system-account, page-jump and capability methods, which forward their
     * arguments unchanged and let any RemoteException it raises propagate.
     */
    private final AccountSimpleClient mSimpleClient;

    /**
     * Private, so instances come only from get, which always passes the application context here.
     */
    private AccountFullClient(Context context) {
        // Both collaborators are created from the same application context, so the handler and the
        // simple client never hold a caller's Activity.
        mHandler = new HttpRequestHandler(context);
        mSimpleClient = AccountSimpleClient.get(context);
    }

    /**
     * Single shared instance. It is volatile so that a thread reading it outside the lock in get
     * sees a fully built client whose HttpApis setup has already run.
     */
    private static volatile AccountFullClient mInstance;
    /**
     * Built once when the class loads. The same object goes to every CommonResponse listener whose
     * request sendRequest refuses; it carries code -1 and NetErrorCode's message for that code.
     */
    private static final CommonResponse RESPONSE_NO_NET_ERROR = new CommonResponse(-1, NetErrorCode
            .getErrMsg(-1));

    /**
     * 初始化SDK
     *
     * @param context    上下文对象
     * @param appId      appID
     * @param appSecret  appSecret
     * @param params
     * @param serverType
     * @param logEnable  是否开启log
     * @param wifiOnly
     */
    @SuppressWarnings("unchecked")
    public static AccountFullClient get(Context context, String appId,
                                        String appSecret, HttpRequestorParams params, int serverType,
                                        boolean logEnable, String wifiOnly) {
        // Checked on every call, even when an instance already exists. A null context or an empty
        // appId or appSecret therefore throws NullPointerException, not the
        // IllegalArgumentException the request methods use, before the cached client is returned.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils
                .isEmpty(appSecret)) {
            throw new NullPointerException("Params can not be" +
                    " null!");
        }

        // Double-checked locking. The unlocked test keeps repeat calls cheap, and the second test
        // inside the lock stops two threads that both saw null from running the setup twice.
        if (mInstance == null) {
            synchronized (AccountFullClient.class) {
                if (mInstance == null) {
                    // Built into a local and published only at the end, so a half-initialised
                    // client is never visible through mInstance.
                    AccountFullClient client = new AccountFullClient(context.getApplicationContext());
                    // HttpApis is configured only here, on first creation. A later get with a
                    // different appId, appSecret, params, serverType or wifiOnly returns the
                    // existing client and leaves that setup as it was.
                    HttpApis.init(appId, appSecret, params, initDeviceInfo(context),
                            serverType, wifiOnly);
                    // Like the HttpApis setup, the log flag is applied only when the instance is
                    // first built; logEnable on later calls has no effect until release.
                    SDKLogUtils.setLogFlag(logEnable);
                    // Any exception from the native helper's init is printed and swallowed. The
                    // client is still published, and the HTTP methods work without the helper.
                    try {
                        NbAccountNative.getDefault().init(context.getApplicationContext(),
                                appId, appSecret);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Assigned last, after HttpApis, logging and the native helper are set up.
                    // Because the field is volatile, readers never see the client before those
                    // steps have finished.
                    mInstance = client;
                }
            }
        }

        return mInstance;
    }

    /**
     * Clears the cached reference, so the next get builds a new client and runs HttpApis.init
     * again with its own arguments. References that callers already hold are not touched by this
     * method.
     */
    public static void release() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Collects the device fields handed to HttpApis.init: device id, MAC, the host app's version
     * name, and the default locale. It runs only while get creates the instance, so values that
     * change later, such as the locale, are not refreshed in this map.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> initDeviceInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // unique_id mobile_mac apk_version
        map.put("unique_id", PhoneInfo.getDeviceId(context));
        map.put("mobile_mac", PhoneInfo.getMac(context));
        // Looks up the version name of the calling app's own package, taken from the context, not
        // the SDK's version.
        map.put("apk_version", SDKUtils.getVersionName(context,
                context.getPackageName()));
        // lang
        Locale locale = Locale.getDefault();
        // Joins language and country with an underscore. For example, a Chinese-language locale
        // for China gives "zh_CN", and a locale with no country still ends in the underscore, as
        // in "en_".
        map.put("lang", locale.getLanguage() + "_" + locale.getCountry());
        return map;
    }

    /**
     * @param account  账号
     * @param password 密码
     * @param listener 回调
     */
    public void loginOrCheckAccount(final String account, final String password,
                                    NetResponseListener<CommonResponse> listener) {

        // Both account and password must be non-empty; TextUtils.isEmpty treats null and "" alike.
        // throwException then throws IllegalArgumentException on the caller's thread, so bad input
        // never reaches the handler and the listener is not called.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            this.throwException();
            return;
        }

        // The anonymous subclass captures the final arguments and gives the listener to the
        // HttpAsyncRequest constructor. processRequest supplies the HttpApis result;
        // HttpRequestHandler decides when, and on which thread, it runs.
        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                // Declared to return Object to match the base method. The typed helper below keeps
                // the HttpApis call checked as CommonResponse at compile time.
                return requestLoginOrCheckAccount();
            }

            public CommonResponse requestLoginOrCheckAccount() {
                return HttpApis.loginOrCheckAccount(account, password);
            }

        };

        // When sendRequest returns false, nothing is queued and the listener is called
        // synchronously on the caller's thread with the shared -1 response. Callers must be ready
        // for a callback that arrives before this method returns.
        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void isAccountExis(final String account, NetResponseListener<CommonResponse> listener) {

        // Only the listener and an empty account are rejected here; the existence answer itself
        // comes from HttpApis.isAccountExis inside the request.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestIsAccountExis();
            }

            public CommonResponse requestIsAccountExis() {
                return HttpApis.isAccountExis(account);
            }

        };

        // Same fallback as the login method: a refused request hands back the shared -1 response
        // at once.
        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param listener
     */
    public void fetchRegisterSmsCode(final String mobile,
                                     NetResponseListener<CommonResponse> listener) {
        // Unlike most methods in this class, only the listener is checked. A null or empty mobile
        // is passed through to HttpApis unchanged.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestFetchRegisterSmsCode();
            }

            public CommonResponse requestFetchRegisterSmsCode() {
                return HttpApis.fetchRegisterSmsCode(mobile);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param listener
     */
    public void fetchRetrievePasswordSmsCode(final String mobile,
                                             NetResponseListener<CommonResponse> listener) {
        // Same listener-only check as fetchRegisterSmsCode; mobile goes through as given.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestFetchRetrievePasswordSmsCode();
            }

            public CommonResponse requestFetchRetrievePasswordSmsCode() {
                return HttpApis.fetchRetrievePasswordSmsCode(mobile);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param listener
     */
    public void fetchBindThirdAccountSmsCode(final String mobile,
                                             NetResponseListener<CommonResponse> listener) {
        // The third SMS-code fetcher with a listener-only check. The three differ only in which
        // HttpApis method processRequest calls.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestFetchBindThirdAccountSmsCode();
            }

            public CommonResponse requestFetchBindThirdAccountSmsCode() {
                return HttpApis.fetchBindThirdAccountSmsCode(mobile);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param code
     * @param listener
     */
    public void checkRegisterSmsCode(final String mobile, final String code,
                                     NetResponseListener<CommonResponse> listener) {
        // Neither mobile nor code is checked; empty values reach HttpApis.checkRegisterSmsCode as
        // given.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckRegisterSmsCode();
            }

            public CommonResponse requestCheckRegisterSmsCode() {
                // Argument order matches this method's own parameters: mobile first, then code.
                return HttpApis.checkRegisterSmsCode(mobile, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param code
     * @param listener
     */
    public void checkRetrievePasswordSmsCode(final String mobile, final String code,
                                             NetResponseListener<CommonResponse> listener) {
        // Listener-only check, as in the register variant. Mobile and code are forwarded
        // untouched.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckRetrievePasswordSmsCode();
            }

            public CommonResponse requestCheckRetrievePasswordSmsCode() {
                return HttpApis.checkRetrievePasswordSmsCode(mobile, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param code
     * @param listener
     */
    public void checkBindThirdAccountSmsCode(final String mobile, final String code,
                                             NetResponseListener<CommonResponse> listener) {
        // Listener-only check. Mobile and code go to HttpApis.checkBindThirdAccountSmsCode without
        // validation.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckBindThirdAccountSmsCode();
            }

            public CommonResponse requestCheckBindThirdAccountSmsCode() {
                return HttpApis.checkBindThirdAccountSmsCode(mobile, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param code
     * @param password
     * @param listener
     */
    public void createPhoneAccount(final String mobile, final String code, final String
            password, NetResponseListener<CommonResponse> listener) {
        // Only the listener is checked; mobile, code and password may be empty here.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCreatePhoneAccount();
            }

            public CommonResponse requestCreatePhoneAccount() {
                // HttpApis takes password before code, the reverse of this method's parameter
                // order, so (mobile, code, password) becomes (mobile, password, code). Swapping
                // the two here would send the password in the code's place.
                return HttpApis.createPhoneAccount(mobile, password, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param code
     * @param listener
     */
    public void resetPassword(final String account, final String password, final String code,
                              NetResponseListener<CommonResponse> listener) {
        // Only the listener is checked; account, password and code pass through as given.
        if (listener == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestResetPassword();
            }

            public CommonResponse requestResetPassword() {
                // Order matches this method's parameters: account, password, code.
                return HttpApis.resetPassword(account, password, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param width
     * @param height
     * @param listener
     */
    public void fetchImageCode(final int width, final int height, NetResponseListener<ImageCodeResponse>
            listener) {
        // Width and height must both be positive. For example, (120, 0) or (-1, 40) throws before
        // any request is built.
        if (listener == null || width <= 0 || height <= 0) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<ImageCodeResponse> request = new HttpAsyncRequest<ImageCodeResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestFetchImageCode();
            }

            public ImageCodeResponse requestFetchImageCode() {
                return HttpApis.fetchImageCode(width, height);
            }

        };

        if (!mHandler.sendRequest(request)) {
            // The fallback is a new ImageCodeResponse built from code -1 alone, not the shared
            // CommonResponse, because this listener expects ImageCodeResponse. Each refused call
            // gets its own instance.
            listener.onResult(new ImageCodeResponse(-1));
        }
    }

    /**
     * @param code
     * @param listener
     */
    public void checkImageCode(final String code, NetResponseListener<CommonResponse> listener) {
        // An empty code is rejected locally, so only non-empty input reaches
        // HttpApis.checkImageCode.
        if (listener == null || TextUtils.isEmpty(code)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckImageCode();
            }

            public CommonResponse requestCheckImageCode() {
                return HttpApis.checkImageCode(code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param mobile
     * @param listener
     */
    public void fetchSupplemetnMobileSmsCode(final String mobile, NetResponseListener<CommonResponse>
            listener) {
        // Unlike the earlier SMS-code fetchers, this one also rejects an empty mobile.
        if (listener == null || TextUtils.isEmpty(mobile)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestFetchSupplemetnMobileSmsCode();
            }

            public CommonResponse requestFetchSupplemetnMobileSmsCode() {
                return HttpApis.fetchSupplemetnMobileSmsCode(mobile);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param type
     * @param code
     * @param listener
     */
    public void checkAuthCode(final String account, final int type, final String code,
                              NetResponseListener<CommonResponse> listener) {
        // type is not range-checked; only account and code must be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckAuthCode();
            }

            public CommonResponse requestCheckAuthCode() {
                // HttpApis expects code before type, so (account, type, code) is passed as
                // (account, code, type).
                return HttpApis.checkAuthCode(account, code, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param email
     * @param password
     * @param nickname
     * @param listener
     */
    public void sendRegisterMail(final String email, final String password, final String nickname,
                                 NetResponseListener<CommonResponse> listener) {
        // All three text fields must be non-empty; a blank nickname throws just as a blank email
        // does.
        if (listener == null || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(nickname)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendRegisterMail();
            }

            public CommonResponse requestSendRegisterMail() {
                return HttpApis.sendRegisterMail(email, password, nickname);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param email
     * @param listener
     */
    public void sendRegisterMailAgain(final String email, NetResponseListener<CommonResponse>
            listener) {
        // Only the email is needed to repeat the registration mail; it must be non-empty.
        if (listener == null || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendRegisterMailAgain();
            }

            public CommonResponse requestSendRegisterMailAgain() {
                return HttpApis.sendRegisterMailAgain(email);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param email
     * @param code
     * @param listener
     */
    public void sendRetrievePasswordMail(final String email, final String code,
                                         NetResponseListener<CommonResponse> listener) {
        // Email and code must both be non-empty.
        if (listener == null || TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendRetrievePasswordMail();
            }

            public CommonResponse requestSendRetrievePasswordMail() {
                return HttpApis.sendRetrievePasswordMail(email, "", code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param email
     * @param listener
     */
    public void sendRetrievePasswordMailAgain(final String email,
                                              NetResponseListener<CommonResponse> listener) {
        // A single non-empty email is the only input checked before the repeat send.
        if (listener == null || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendRetrievePasswordMailAgain();
            }

            public CommonResponse requestSendRetrievePasswordMailAgain() {
                return HttpApis.sendRetrievePasswordMailAgain(email);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param email
     * @param code
     * @param listener
     */
    public void checkIsRegisterMailActive(final String email, final String code,
                                          NetResponseListener<CommonResponse> listener) {
        // Email and code must both be non-empty before the activation check is queued.
        if (listener == null || TextUtils.isEmpty(email) || TextUtils.isEmpty(code)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckIsRegisterMailActive();
            }

            public CommonResponse requestCheckIsRegisterMailActive() {
                return HttpApis.checkIsRegisterMailActive(email, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param oldPassword
     * @param newPassword
     * @param listener
     */
    public void changeAccountPassword(final String account, final String oldPassword,
                                      final String newPassword, NetResponseListener<CommonResponse>
                                              listener) {
        // The account and both passwords must be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(oldPassword)
                || TextUtils.isEmpty(newPassword)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestChangeAccountPassword();
            }

            public CommonResponse requestChangeAccountPassword() {
                // Forwarded in the declared order: account, old password, new password.
                return HttpApis.changeAccountPassword(account, oldPassword, newPassword);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param avatar
     * @param listener
     */
    public void changeUserAvatar(final String account, final File avatar,
                                 NetResponseListener<CommonResponse> listener) {
        // Only a null avatar is rejected. Whether the File exists is not checked here, unlike
        // changeAvatarByAccessToken.
        if (listener == null || TextUtils.isEmpty(account) || avatar == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestChangeUserAvatar();
            }

            public CommonResponse requestChangeUserAvatar() {
                // HttpApis receives the File only when processRequest runs. The file must still be
                // readable at that point, not just when this method is called.
                return HttpApis.changeUserAvatar(account, avatar);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void fetchUniqueCode(final String account, NetResponseListener<CommonResponse> listener) {
        // The account must be non-empty.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestFetchUniqueCode();
            }

            public CommonResponse requestFetchUniqueCode() {
                return HttpApis.fetchUniqueCode(account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void userVerifyByMobile(final String account, NetResponseListener<CommonResponse> listener) {
        // The account must be non-empty.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUserVerifyByMobile();
            }

            public CommonResponse requestUserVerifyByMobile() {
                // The second argument is the fixed value 1, here and in userVerifyByMobileAgain;
                // the email variants pass 0 in the same position.
                return HttpApis.userVerifyByMobile(account, 1);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void userVerifyByMobileAgain(final String account, NetResponseListener<CommonResponse>
            listener) {
        // Same check as userVerifyByMobile: listener and non-empty account.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUserVerifyByMobileAgain();
            }

            public CommonResponse requestUserVerifyByMobileAgain() {
                // Same fixed 1 as userVerifyByMobile.
                return HttpApis.userVerifyByMobileAgain(account, 1);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void userVerifyByEmail(final String account, NetResponseListener<CommonResponse> listener) {
        // Listener and non-empty account, as in the mobile variants.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUserVerifyByEmail();
            }

            public CommonResponse requestUserVerifyByEmail() {
                // Fixed 0 where the mobile variants pass 1.
                return HttpApis.userVerifyByEmail(account, 0);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void userVerifyByEmailAgain(final String account, NetResponseListener<CommonResponse>
            listener) {
        // The same check as userVerifyByEmail.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUserVerifyByEmailAgain();
            }

            public CommonResponse requestUserVerifyByEmailAgain() {
                // Fixed 0, matching userVerifyByEmail.
                return HttpApis.userVerifyByEmailAgain(account, 0);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param code
     * @param listener
     */
    public void checkUserVerifySmsCode(final String account, final String code,
                                       NetResponseListener<CommonResponse> listener) {
        // Account and code must both be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckUserVerifySmsCode();
            }

            public CommonResponse requestCheckUserVerifySmsCode() {
                return HttpApis.checkUserVerifySmsCode(account, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param mobile
     * @param listener
     */
    public void sendSmsCodeToModifyPhone(final String account, final String password,
                                         final String mobile, NetResponseListener<CommonResponse> listener) {
        // Account, password and mobile must all be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(mobile)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendSmsCodeToModifyPhone();
            }

            public CommonResponse requestSendSmsCodeToModifyPhone() {
                // HttpApis takes mobile before password, so (account, password, mobile) is
                // reordered to (account, mobile, password).
                return HttpApis.sendSmsCodeToModifyPhone(account, mobile, password);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param mobile
     * @param code
     * @param listener
     */
    public void modifyMobile(final String account, final String password, final String mobile, final
    String code, NetResponseListener<CommonResponse> listener) {
        // Only account, password and mobile are checked; code is forwarded as given.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(mobile)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestModifyMobile();
            }

            public CommonResponse requestModifyMobile() {
                // Mobile moves ahead of password, giving (account, mobile, password, code); code
                // stays last.
                return HttpApis.modifyMobile(account, mobile, password, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void checkVerifyEmailIsActive(final String account, NetResponseListener<CommonResponse> listener) {
        // The account must be non-empty.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckVerifyEmailIsActive();
            }

            public CommonResponse requestCheckVerifyEmailIsActive() {
                return HttpApis.checkVerifyEmailIsActive(account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param email
     * @param password
     * @param code
     * @param listener
     */
    public void sendEmailToModifyEmailAddress(final String account, final String email, final String
            password, final String code, NetResponseListener<CommonResponse> listener) {
        // Only the email is checked; account, password and code may be null or empty.
        if (listener == null || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendEmailToModifyEmailAddress();
            }

            public CommonResponse requestSendEmailToModifyEmailAddress() {
                // Email moves to the front, so HttpApis receives (email, account, password, code).
                return HttpApis.sendEmailToModifyEmailAddress(email, account, password, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param email
     * @param password
     * @param listener
     */
    public void sendEmailToModifyEmailAddressAgain(final String account, final String email,
                                                   final String password, NetResponseListener<CommonResponse> listener) {
        // Same listener-and-email check as sendEmailToModifyEmailAddress.
        if (listener == null || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendEmailToModifyEmailAddressAgain();
            }

            public CommonResponse requestSendEmailToModifyEmailAddressAgain() {
                // Email first again, followed by account and password.
                return HttpApis.sendEmailToModifyEmailAddressAgain(email, account, password);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void checkModifyEmailIsActive(final String account, NetResponseListener<CommonResponse> listener) {
        // The account must be non-empty.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckModifyEmailIsActive();
            }

            public CommonResponse requestCheckModifyEmailIsActive() {
                return HttpApis.checkModifyEmailIsActive(account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param openId
     * @param accessToken
     * @param nickename
     * @param type
     * @param listener
     */
    public void thirdAccountLogin(final String account, final String password, final String
            openId, final String accessToken, final String nickename, final int type,
                                  NetResponseListener<CommonResponse> listener) {
        // Requires openId, nickname, and a type from 0 to 2 inclusive; for example, type 3 or -1
        // throws. account, password and accessToken are not checked.
        if (listener == null || TextUtils.isEmpty(openId) || TextUtils.isEmpty(nickename)
                || type < 0 || type > 2) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestThirdAccountLogin();
            }

            public CommonResponse requestThirdAccountLogin() {
                // Heavily reordered: nickname goes first and account third, giving (nickename,
                // password, account, openId, accessToken, type). Any change to either signature
                // must keep this positional order lined up.
                return HttpApis.thirdAccountLogin(nickename, password, account, openId, accessToken, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param openId
     * @param accessToken
     * @param nickename
     * @param mobile
     * @param code
     * @param listener
     */
    public void thirdAccountloginByBindMobile(final String account, final String password, final String openId, final String accessToken,
                                              final String nickename, final String mobile, final String code,
                                              final int type,
                                              final String extra,
                                              NetResponseListener<CommonResponse> listener) {
        // Checks account, password, nickname, code and extra, and requires type in 0..2. mobile,
        // openId and accessToken are forwarded without checks.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(nickename) || TextUtils.isEmpty(code) || type < 0 || type > 2
                || TextUtils.isEmpty(extra)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestThirdAccountloginByBindMobile();
            }

            public CommonResponse requestThirdAccountloginByBindMobile() {
                // Mobile leads and code comes last in the HttpApis order, with type just before
                // code. Nine positional strings and an int make a misordering easy, so check each
                // slot when editing.
                return HttpApis.thirdAccountloginByBindMobile(mobile, password, nickename, account, extra,
                        openId, accessToken, type, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account     账号
     * @param password    密码, 可为null
     * @param openId
     * @param accessToken
     * @param nickname
     * @param email
     * @param code
     * @param type
     * @param listener
     */
    public void sendEmailToBindThirdAccount(final String account, final String password, final String openId, final String accessToken,
                                            final String nickname, final String email, final String code,
                                            final String extra,
                                            final int type,
                                            NetResponseListener<CommonResponse> listener) {
        // account, openId, email, extra and accessToken are required, and type must be 0..2.
        // password, nickname and code may be null or empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(openId)
                || TextUtils.isEmpty(email) || TextUtils.isEmpty(extra)
                || type < 0 || type > 2 || TextUtils.isEmpty(accessToken)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendEmailToBindThirdAccount();
            }

            public CommonResponse requestSendEmailToBindThirdAccount() {
                // Email leads, then account, password, code, nickname and extra, and finally
                // openId, accessToken and type.
                return HttpApis.sendEmailToBindThirdAccount(email, account, password, code, nickname, extra,
                        openId, accessToken, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password    可为null
     * @param openId
     * @param accessToken
     * @param email
     * @param type
     * @param listener
     */
    public void sendEmailToBindThirdAccountAgain(final String account, final String password,
                                                 final String openId, final String accessToken, final String email,
                                                 final String extra,
                                                 final int type, NetResponseListener<CommonResponse> listener) {
        // account, accessToken and extra are required, and type must be 0..2. password, openId and
        // email are forwarded without checks.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(accessToken) ||
                TextUtils.isEmpty(extra) || type < 0 || type > 2) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestSendEmailToBindThirdAccountAgain();
            }

            public CommonResponse requestSendEmailToBindThirdAccountAgain() {
                // Password comes before account here, unlike the first send where account precedes
                // password. The full order is email, password, account, extra, openId,
                // accessToken, type.
                return HttpApis.sendEmailToBindThirdAccountAgain(email, password, account,
                        extra, openId, accessToken, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param email
     * @param listener
     */
    public void checkIsEmailActiveToBindThirdAccount(final String account, final String email, NetResponseListener<CommonResponse> listener) {
        // Account and email must both be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckIsEmailActiveToBindThirdAccount();
            }

            public CommonResponse requestCheckIsEmailActiveToBindThirdAccount() {
                // Email is passed before account.
                return HttpApis.checkIsEmailActiveToBindThirdAccount(email, account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param openId
     * @param accessToken
     * @param nickname
     * @param extra
     * @param mobile
     * @param type
     * @param listener
     */
    public void loginAndBindToExistAccount(final String account, final String password,
                                           final String openId, final String accessToken, final String nickname,
                                           final String extra,
                                           final String mobile, final int type,
                                           NetResponseListener<CommonResponse> listener) {
        // extra, mobile, openId and accessToken are required, and type must be 0..2. account,
        // password and nickname are forwarded without checks.
        if (listener == null || TextUtils.isEmpty(extra) || TextUtils.isEmpty(mobile) ||
                TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken) || type < 0 || type > 2) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestLoginAndBindToExistAccount();
            }

            public CommonResponse requestLoginAndBindToExistAccount() {
                // Order is nickname, extra, mobile, accessToken, openId, account, password, type,
                // quite different from the declared order.
                return HttpApis.loginAndBindToExistAccount(nickname, extra, mobile, accessToken,
                        openId, account, password, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     *
     * @param account
     * @param password
     * @param openId
     * @param accessToken
     * @param nickname
     * @param extra
     * @param type
     * @param listener
     */
    public void bindThirdAccontWhenLoggedIn(final String account, final String password,
                                            final String openId, final String accessToken,
                                            final String nickname, final String extra, final int type,
                                            NetResponseListener<CommonResponse> listener) {
        // extra, openId and accessToken are required, and type must be 0..2. account, password and
        // nickname are not checked.
        if (listener == null || TextUtils.isEmpty(extra) || TextUtils.isEmpty(openId) ||
                TextUtils.isEmpty(accessToken) || type < 0 || type > 2) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestBindThirdAccontWhenLoggedIn();
            }

            public CommonResponse requestBindThirdAccontWhenLoggedIn() {
                // Order is nickname, password, extra, accessToken, openId, account, type.
                return HttpApis.bindThirdAccontWhenLoggedIn(nickname, password, extra, accessToken,
                        openId, account, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     *
     * @param account
     * @param type
     * @param listener
     */
    public void unbindThirdAccontWhenLoggedIn(final String account, final int type, NetResponseListener<CommonResponse> listener) {
        // Uses the same 0..2 type range as the other third-account methods; account must be
        // non-empty.
        if (listener == null || TextUtils.isEmpty(account) || type < 0 || type > 2) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUnbindThirdAccontWhenLoggedIn();
            }

            public CommonResponse requestUnbindThirdAccontWhenLoggedIn() {
                return HttpApis.unbindThirdAccontWhenLoggedIn(account, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     *
     * @param account
     * @param password
     * @param mobile
     * @param listener
     */
    public void modifyMobileSupplement(final String account, final String password, final String mobile, NetResponseListener<CommonResponse> listener) {
        // Account, password and mobile must all be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(mobile)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestModifyMobileSupplement();
            }

            public CommonResponse requestModifyMobileSupplement() {
                // Mobile is passed before password.
                return HttpApis.modifyMobileSupplement(account, mobile, password);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param password
     * @param email
     * @param listener
     */
    public void modifyEmailAddressSupplement(final String account, final String password,
                                             final String email, NetResponseListener<CommonResponse> listener) {
        // Account, password and email must all be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestModifyEmailAddressSupplement();
            }

            public CommonResponse requestModifyEmailAddressSupplement() {
                // Email is passed before password.
                return HttpApis.modifyEmailAddressSupplement(account, email, password);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param email
     * @param listener
     */
    public void modifyEmailAddressSupplementAgain(final String account, final String email,
                                                  NetResponseListener<CommonResponse> listener) {
        // Account and email must both be non-empty.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(email)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestModifyEmailAddressSupplementAgain();
            }

            public CommonResponse requestModifyEmailAddressSupplementAgain() {
                return HttpApis.modifyEmailAddressSupplementAgain(account, email);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param email
     * @param listener
     */
    public void checkSupplementEmailIsActive(final String account, final String email,
                                             NetResponseListener<CommonResponse> listener) {
        // Only the account is checked; email may be null or empty.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCheckSupplementEmailIsActive();
            }

            public CommonResponse requestCheckSupplementEmailIsActive() {
                // Email is passed before account.
                return HttpApis.checkSupplementEmailIsActive(email, account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param listener
     */
    public void getThirdAccountBindRelation(final String account, NetResponseListener<CommonResponse>
            listener) {
        // The account must be non-empty.
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestGetThirdAccountBindRelation();
            }

            public CommonResponse requestGetThirdAccountBindRelation() {
                // Calls HttpApis.fetThirdAccountBindRelation, whose name differs from this
                // method's.
                return HttpApis.fetThirdAccountBindRelation(account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 跳转到系统账号登录页面
     *
     * @param activity 上下文对象
     */
    public void loginBySystemAccountOrOhterWays(Activity activity) {

        // Sets both an explicit component and an action. With the component set, the package and
        // class constants decide which activity starts.
        try {
            Intent intent = new Intent();
            intent.setClassName(NUBIA_ACCOUNT_PKGNAME, NUBIA_ACCOUNT_SELECT_LOGIN_ACTIVITY);
            intent.setAction("cn.dradaria.account.SELECT_LOGIN_WAY_ACTION");
            // The outcome goes to the given Activity's onActivityResult under
            // REQUEST_SELECT_LOGIN, not to a listener. This method returns as soon as the launch
            // is requested.
            activity.startActivityForResult(intent, REQUEST_SELECT_LOGIN);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, for example when no such activity is
            // installed; a null activity still throws NullPointerException to the caller. The
            // message for service error -7 is logged only when SDKLogUtils.DEBUG is set, and the
            // caller gets no other sign of failure.
            e.printStackTrace();
            if (SDKLogUtils.DEBUG) {
                SDKLogUtils.e(ServiceErrorCode.getErrMsg(-7));
            }
        }
    }

    /**
     * Sends an identity number, real name and country code to HttpApis.userCertification after
     * checking that all three are non-empty, with the usual -1 fallback when the handler refuses.
     */
    public void userCertification(final String identityNum, final String realName, final String
            countryCode, NetResponseListener<CommonResponse> listener) {
        if (listener == null || TextUtils.isEmpty(identityNum) || TextUtils
                .isEmpty(realName) || TextUtils.isEmpty(countryCode)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUserCertification();
            }

            public CommonResponse requestUserCertification() {
                // The order is reversed to (countryCode, realName, identityNum), followed by the
                // fixed value 1.
                return HttpApis.userCertification(countryCode, realName, identityNum, 1);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * Queues HttpApis.getRealIdentity for a non-empty account, with the same checks and fallback
     * as the other request methods.
     */
    public void getRealIdentity(final String account, NetResponseListener<CommonResponse>
            listener) {
        if (listener == null || TextUtils.isEmpty(account)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestGetRealIdentity();
            }

            public CommonResponse requestGetRealIdentity() {
                return HttpApis.getRealIdentity(account);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * @param account
     * @param token
     * @param listener
     */
    public void appWebSynlogin(final String account, final String token, NetResponseListener<CommonResponse>
            listener) {
        // This overload goes over HTTP with account and token. The two-argument overload further
        // down, taking an IAppWebSynLoginListener, goes through the simple client instead.
        if (listener == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestAppWebSynlogin();
            }

            public CommonResponse requestAppWebSynlogin() {
                return HttpApis.appWebSynlogin(account, token);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     *
     * @param account
     * @param userInfo
     * @param gender
     * @param listener
     */
    public void changeUserInfo(final String account, final String userInfo, final int gender,
                               NetResponseListener<CommonResponse> listener) {
        // userInfo may be empty but not null, and gender is not range-checked.
        if (listener == null || TextUtils.isEmpty(account) || userInfo == null) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestChangeUserInfo();
            }

            public CommonResponse requestChangeUserInfo() {
                // gender is converted to text before sending, so 1 becomes "1";
                // changeInfoByAccessToken passes its gender as an int instead.
                return HttpApis.changeUserInfo(account, userInfo, String.valueOf(gender));
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 是否支持新的API
     *
     * @return true支持，false不支持
     */
    public boolean isSurportNewApi() {
        // The capability answer comes entirely from the simple client; this class adds no caching
        // or checks.
        return mSimpleClient.isSurportNewApi();
    }

    /**
     * 是否支持Nubia系统
     *
     * @return true，Nubia系统；false，非Nubia系统
     */
    public boolean isNubiaRom() {
        // Forwarded as is to the simple client.
        return mSimpleClient.isNubiaRom();
    }

    /**
     * 是否支持认证
     * @return true，支持；false，不支持
     */
    public boolean isSurportCertification() {
        // Forwarded as is to the simple client.
        return mSimpleClient.isSurportCertification();
    }

    /**
     * 获取系统账号信息
     *
     * @param listener 回调
     * @throws RemoteException
     * @see IGetAccountInfoListener
     */
    public void getSystemAccountInfo(IGetAccountInfoListener listener) throws RemoteException {
        // The result arrives through the AIDL IGetAccountInfoListener rather than a
        // NetResponseListener. A RemoteException from the simple client propagates unchanged.
        mSimpleClient.getSystemAccountInfo(listener);
    }

    /**
     * 获取第三方绑定信息
     *
     * @param listener 回调
     * @throws RemoteException
     * @see IGetThirdBindInfoListener
     */
    public void getThirdBindInfo(final IGetThirdBindInfoListener listener) throws RemoteException {
        // Forwarded without a null check on the listener; any check is left to the simple client.
        mSimpleClient.getThirdBindInfo(listener);
    }

    /**
     * 获取云空间信息
     *
     * @param listener
     * @throws RemoteException
     * @see IGetAccountInfoListener
     */
    public void getCloudSpace(IGetAccountInfoListener listener) throws RemoteException {
        // Uses the same IGetAccountInfoListener type as getSystemAccountInfo, but forwards to the
        // simple client's getCloudSpace.
        mSimpleClient.getCloudSpace(listener);
    }

    /**
     * 获取百度账号信息回调
     *
     * @param listener 回调
     * @throws RemoteException
     * @see IGetBaiduAccountInfoListener
     */
    public void getBaiduAccountInfo(IGetBaiduAccountInfoListener listener) throws RemoteException {
        // Forwarded without a null check on the listener; any check is left to the simple client.
        mSimpleClient.getBaiduAccountInfo(listener);
    }

    /**
     * 绑定百度账号
     *
     * @param isViewForClickToSyncSpaceShow
     * @param listener                      回调
     * @throws RemoteException
     * @see IGetBaiduAccountInfoListener
     */
    public void startBindBaiduAccount(boolean isViewForClickToSyncSpaceShow, IGetBaiduAccountInfoListener listener) throws RemoteException {
        // The boolean flag goes to the simple client as is, with no interpretation here.
        mSimpleClient.startBindBaiduAccount(isViewForClickToSyncSpaceShow, listener);
    }

    /**
     * 校验密码
     *
     * @param password 密码
     * @param listener 回调
     * @throws RemoteException
     * @see ICheckPasswordListener
     */
    public void checkPassword(String password, ICheckPasswordListener listener)
            throws RemoteException {
        // The password is handed over as given, with no emptiness check, unlike the HTTP methods.
        mSimpleClient.checkPassword(password, listener);
    }

    /**
     * 跳转到账号详情页
     *
     * @param context 上下文对象
     */
    public void jumptoAccountDetailActivity(Context context) {
        // Takes any Context, not just an Activity; how the page is started is left to the simple
        // client.
        mSimpleClient.jumptoAccountDetailActivity(context);
    }

    /**
     * 跳转到注册登录页面
     * @param activity
     */
    public void loginOrRegister(Activity activity) {
        // Forwarded to the simple client, unlike loginBySystemAccountOrOhterWays, which builds its
        // own intent.
        mSimpleClient.loginOrRegister(activity);
    }

    /**
     * Always throws IllegalArgumentException with a fixed message. Each request method calls it
     * when its argument check fails, so rejected input never produces a callback.
     */
    private void throwException() {
        throw new IllegalArgumentException("Params error,please check it!");
    }

    /**
     * 设备是否是VIP设备
     * @return true，设备是VIP设备；false，设备不是VIP设备
     */
    public boolean isVipDevice() {
        // Answered by the static SDKUtils.isVipDevice rather than the simple client, and takes no
        // context.
        return SDKUtils.isVipDevice();
    }

    /**
     * 跳转到VIP服务页面
     * @param context 上下文
     */
    public void jumptoVipServicePage(Context context) {
        // Forwarded to the simple client with the given context.
        mSimpleClient.jumptoVipServicePage(context);
    }

    /**
     * Token失效, 请求登录
     * @param activity 窗体
     */
    public void reLoginWhenTokenInvalid(Activity activity) {
        // Forwarded to the simple client with the given activity.
        mSimpleClient.reLoginWhenTokenInvalid(activity);
    }

    /**
     * 跳到认证页
     * @param activity 上下文
     */
    public void jumptoCertificationActivity(Activity activity) throws CetificationLackingException {
        // CetificationLackingException from the simple client is declared and passed through to
        // the caller.
        mSimpleClient.jumptoCertificationActivity(activity);
    }

    /**
     * 网页登录
     * @param weburl 登录后的回调网址
     * @param listener 网页登录数据回调监听接口
     */
    public void appWebSynlogin(String weburl, IAppWebSynLoginListener listener) throws RemoteException {
        // Forwarded to the simple client; a RemoteException propagates unchanged.
        mSimpleClient.appWebSynlogin(weburl, listener);
    }

    /**
     * 第三方oauth登录
     * @param code
     * @param appSecret
     * @param redirectUri
     * @param listener
     */
    public void oauthSignin(final String code, final String appSecret, final String redirectUri, NetResponseListener<ValueResponse>
            listener) {

        // Only code and appSecret are checked; redirectUri may be null or empty.
        if (listener == null || TextUtils.isEmpty(code) || TextUtils.isEmpty(appSecret)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<ValueResponse> request = new HttpAsyncRequest<ValueResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestOauthSignin();
            }

            public ValueResponse requestOauthSignin() {
                return HttpApis.oauthSignin(code, appSecret, redirectUri);
            }

        };

        if (!mHandler.sendRequest(request)) {
            // A new ValueResponse with -1 and its NetErrorCode message, because the shared
            // CommonResponse does not fit a ValueResponse listener.
            listener.onResult(new ValueResponse(-1, NetErrorCode
                    .getErrMsg(-1)));
        }
    }

    /**
     * 用于第三方登录
     * @param accessToken
     * @param openId
     * @param type
     * @param listener
     */
    public void thirdSignin(final String accessToken, final String openId, final int type, NetResponseListener<CommonResponse> listener) {
        // openId and accessToken are required, but type is not range-checked here, unlike
        // thirdAccountLogin.
        if (listener == null || TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestThirdSignin();
            }

            public CommonResponse requestThirdSignin() {
                // Forwards to HttpApis.thirdAccountSignin with accessToken, openId and type in the
                // declared order.
                return HttpApis.thirdAccountSignin(accessToken, openId, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 创建一个新的账号并将第三方账号绑定
     * @param accessToken
     * @param openId
     * @param nickname
     * @param email
     * @param password
     * @param mobile
     * @param type
     * @param listener
     */
    public void createAndBindThirdAccount(final String accessToken, final String openId, final String nickname, final String email,
                                          final String password,
                                          String mobile,
                                          int type,
                                          NetResponseListener<CommonResponse> listener) {
        // accessToken, nickname, email, mobile and password are required; openId and type are not
        // checked. mobile and type are not declared final but are never reassigned, which lets the
        // anonymous request capture them; reassigning either would stop this compiling.
        if (listener == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(nickname) ||
                TextUtils.isEmpty(email) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestCreateAndBindThirdAccount();
            }

            public CommonResponse requestCreateAndBindThirdAccount() {
                // Mobile and password lead, and the third-party accessToken, openId and type come
                // last.
                return HttpApis.createAndBindThirdAccount(mobile, password, nickname, email, accessToken, openId,
                        type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用code换取accessToken
     * @param appId
     * @param appSecret
     * @param code
     * @param listener
     */
    public void getAccessTokenByCode(String appId, final String appSecret, String code, NetResponseListener<
            CommonResponse> listener) {
        // appId and code are required; appSecret is not checked. appId and code are captured as
        // effectively final, so they must not be reassigned.
        if (listener == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(code)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestGetAccessTokenByCode();
            }

            public CommonResponse requestGetAccessTokenByCode() {
                // appSecret comes first, then appId and code. The call uses the appSecret passed
                // to this method, not the one given to get.
                return HttpApis.getAccessToken(appSecret, appId, code);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用accessToken拉取用户的信息
     * @param accessToken
     * @param listener
     */
    public void getInfoByAccessToken(final String accessToken, NetResponseListener<CommonResponse> listener) {
        // The access token must be non-empty.
        if (listener == null || TextUtils.isEmpty(accessToken)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestGetInfoByAccessToken();
            }

            public CommonResponse requestGetInfoByAccessToken() {
                // Fetches the profile through HttpApis.getUserInfo with the token alone.
                return HttpApis.getUserInfo(accessToken);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用accessToken更新用户的密码
     * @param accessToken
     * @param oldPasswd
     * @param newPasswd
     * @param listener
     */
    public void changePasswordByAccessToken(final String accessToken, final String oldPasswd, final String newPasswd,
                                            NetResponseListener<CommonResponse> listener) {
        // The token and both passwords must be non-empty.
        if (listener == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(oldPasswd)
                || TextUtils.isEmpty(newPasswd)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestChangePasswordByAccessToken();
            }

            public CommonResponse requestChangePasswordByAccessToken() {
                // Forwards to HttpApis.updateUserPassword in the declared order.
                return HttpApis.updateUserPassword(accessToken, oldPasswd, newPasswd);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用accessToken更新用户的头像
     * @param accessToken
     * @param avatar
     * @param listener
     */

    public void changeAvatarByAccessToken(final String accessToken, final File avatar, NetResponseListener<
            CommonResponse> listener) {
        // Beyond a null check, the avatar must exist at call time. exists() is checked only here,
        // so a file removed before processRequest runs is not caught here.
        if (listener == null || TextUtils.isEmpty(accessToken) || avatar == null || !avatar.exists()) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestChangeAvatarByAccessToken();
            }

            public CommonResponse requestChangeAvatarByAccessToken() {
                // The File is passed to HttpApis.updateUserAvatar only when the handler runs the
                // request.
                return HttpApis.updateUserAvatar(accessToken, avatar);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用accessToken更新用户的昵称和性别
     * @param accessToken
     * @param nickname
     * @param gender
     * @param listener
     */
    public void changeInfoByAccessToken(final String accessToken, final String nickname, final int gender,
                                        NetResponseListener<
                                                CommonResponse> listener) {
        // accessToken and nickname are required; gender is not range-checked.
        if (listener == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(nickname)
                ) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestChangeInfoByAccessToken();
            }

            public CommonResponse requestChangeInfoByAccessToken() {
                // gender goes as an int, unlike changeUserInfo, which converts it to a string.
                return HttpApis.updateUserProfile(accessToken, nickname, gender);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用accessToken拉取第三方绑定信息
     * @param accessToken
     * @param listener
     */
    public void getThirdInfoByAccessToken(final String accessToken, NetResponseListener<ArrayResponse> listener) {
        // The access token must be non-empty.
        if (listener == null || TextUtils.isEmpty(accessToken)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<ArrayResponse> request = new HttpAsyncRequest<ArrayResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestGetThirdInfoByAccessToken();
            }

            public ArrayResponse requestGetThirdInfoByAccessToken() {
                // Returns an ArrayResponse, so this request and its listener are typed for
                // ArrayResponse rather than CommonResponse.
                return HttpApis.getSocialBindList(accessToken);
            }

        };

        if (!mHandler.sendRequest(request)) {
            // A new ArrayResponse with -1 and its NetErrorCode message, since this listener
            // expects ArrayResponse.
            listener.onResult(new ArrayResponse(-1,
                    NetErrorCode.getErrMsg(-1)));
        }
    }

    /**
     * 使用accessToken绑定第三方账号
     * @param accessToken
     * @param openId
     * @param extra
     * @param nickname
     * @param socialId
     * @param type
     * @param listener
     */
    public void bindThirdAccountByAccessToken(final String accessToken, final String openId, final String extra,
                                              String nickname, String socialId,
                                              int type
            , NetResponseListener<CommonResponse> listener) {
        // accessToken, openId and socialId are required; nickname and extra may be empty, and type
        // is not range-checked.
        if (listener == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId) ||
                TextUtils.isEmpty(socialId)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestBindThirdAccountByAccessToken();
            }

            // nickname, socialId and type are not declared final but are captured as effectively
            // final, so reassigning any of them would stop this compiling.
            public CommonResponse requestBindThirdAccountByAccessToken() {
                // HttpApis' names decide the order: socialId goes as the social access token and
                // extra as the avatar.
                return HttpApis.bindSocialAccount(accessToken, type, socialId, openId, nickname, extra);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }

    /**
     * 使用accessToken解绑第三方账号
     * @param accessToken
     * @param type
     * @param listener
     */
    public void unbindThirdAccountByAccessToken(final String accessToken, final int type, NetResponseListener<
            CommonResponse> listener) {
        // Only the access token is checked; type is forwarded without a range check.
        if (listener == null || TextUtils.isEmpty(accessToken)) {
            this.throwException();
            return;
        }

        HttpAsyncRequest<CommonResponse> request = new HttpAsyncRequest<CommonResponse>
                (listener) {

            @Override
            public Object processRequest() {
                return requestUnbindThirdAccountByAccessToken();
            }

            public CommonResponse requestUnbindThirdAccountByAccessToken() {
                // Forwards to HttpApis.unbindSocialAccount with the token and type in the declared
                // order.
                return HttpApis.unbindSocialAccount(accessToken, type);
            }

        };

        if (!mHandler.sendRequest(request)) {
            listener.onResult(RESPONSE_NO_NET_ERROR);
        }
    }
}
