/*
 * Sends account requests to the server and wraps each raw reply in a response object. The requests
 * cover login, registration, SMS and email codes, captchas, profile and password changes, identity
 * data, third-account binding and OAuth sign-in. Every request reads static state that init
 * stores: app id, app key, request params, device info map and custom type. init must therefore
 * run before any request, because genParameterMap reads DEVICE_INFO_MAP. Most methods build a map
 * with genParameterMap, add endpoint fields, post it through a new AuthRequestClient and parse the
 * reply. A second group posts a smaller map through HttpRequestor instead.
 */
package cn.dradaria.accountsdk.http.util;

import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.http.HttpApiConstants;
import cn.dradaria.accountsdk.http.model.ArrayResponse;
import cn.dradaria.accountsdk.http.model.CommonResponse;
import cn.dradaria.accountsdk.http.model.ImageCodeResponse;
import cn.dradaria.accountsdk.http.model.ValueResponse;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static, so the values stored by init are process-wide and a later init call
 * replaces them for every following request. Implementing HttpApiConstants makes that interface's
 * constants visible here without qualification.
 */
public class HttpApis implements HttpApiConstants {

    /**
     * Sent as account_sdk_version with every request that starts from genParameterMap, so changing
     * it changes what the server receives.
     */
    public static final String ACCOUNT_SDK_VERSION = "1.1.0";

    /**
     * Device properties supplied by the caller through init. genParameterMap and getUnionIdKey
     * look up the keys unique_id, mobile_mac, apk_version and lang. It must be non-null before the
     * first request, or those lookups throw a NullPointerException.
     */
    public static Map<String, String> DEVICE_INFO_MAP;

    /**
     * App id passed to every AuthRequestClient and sent as client_id by the HttpRequestor-based
     * methods.
     */
    private static String mAppID;
    /**
     * App key, passed only to the AuthRequestClient constructor.
     */
    private static String mAppKey;
    /**
     * Holds one of the ServerEnvType values. It defaults to RELEASE until init or setServerEnv
     * replaces it.
     */
    private static int mServerEnv = ServerEnvType.RELEASE;
    /**
     * Sent as custom_made by genParameterMap. Its default is CustomType.COMMON until init stores
     * another value, which may be null if the caller passes null.
     */
    private static String mCustomType = CustomType.COMMON;
    /**
     * Request settings handed to each AuthRequestClient. init swaps a null argument for a default
     * instance.
     */
    private static HttpRequestorParams mParam;

    /**
     * The two allowed string values for mCustomType, which genParameterMap forwards to the server
     * as custom_made.
     */
    public interface CustomType {
        public static final String COMMON = "nubia";
        public static final String PPTV = "pptv";
    }

    /**
     * Integer codes for the server environment held in mServerEnv. The codes run DEV = 0, TEST =
     * 1, RELEASE = 2.
     */
    public interface ServerEnvType {
        public final static int DEV = 0;
        public final static int TEST = 1;
        public final static int RELEASE = 2;
    }

    /**
     * Stores all shared configuration in one step. Only params gets a fallback. deviceInfo and
     * customType are stored as given, so a null deviceInfo leads to a NullPointerException on the
     * first request that builds a parameter map.
     */
    public static void init(String appID, String appKey, HttpRequestorParams params, Map<String, String> deviceInfo, int serverEnv, String customType) {
        mAppID = appID;
        mAppKey = appKey;
        mParam = params;
        // Substitutes a default HttpRequestorParams for null, so that AuthRequestClient always
        // receives a non-null params object once init has run.
        if (mParam == null) {
            mParam = new HttpRequestorParams();
        }
        // Keeps the caller's map by reference. Later changes the caller makes to that map show up
        // in the parameters of subsequent requests.
        DEVICE_INFO_MAP = deviceInfo;
        mServerEnv = serverEnv;
        mCustomType = customType;
    }

    public static int getServerEnv() {
        return mServerEnv;
    }

    /**
     * Overwrites the environment chosen in init. It only updates the stored value and does not
     * rebuild any client.
     */
    public static void setServerEnv(int serverEnv) {
        mServerEnv = serverEnv;
    }

    /**
     * Sends the account and password as given, with login_tag 1. If the post throws, result stays
     * null and that null is what CommonResponse.parse receives.
     */
    public static CommonResponse loginOrCheckAccount(String account, String password) {

        String result = null;

        // A fresh client per call. The constructor takes the shared params, the app id, the app
        // key and the app id again, in that order.
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        // Starts from the device and SDK fields, so the server gets the same device context with
        // every account request.
        Map<String, Object> args = genParameterMap();
        args.put("username", account);
        args.put("password", password);
        args.put("login_tag", 1);

        // Only IOException and SecureClientException are caught. Their stack traces are printed
        // and the method still returns a parsed response rather than throwing.
        try {
            result = httpClient.post("/profile/check_password.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Sends only the username on top of the device fields. Whether the account exists is left to
     * the server's reply inside the returned response.
     */
    public static CommonResponse isAccountExis(String account) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("username", account);

        try {
            result = httpClient.post("/profile/is_exist.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Needs a logged-in token_id. The old and new passwords are posted unchanged here, unlike
     * updateUserPassword, which MD5-encodes them first.
     */
    public static CommonResponse changeAccountPassword(String tokenID, String oldPassword, String newPassword) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("old_password", oldPassword);
        args.put("new_password", newPassword);

        try {
            result = httpClient.post("/profile/change_password.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Uploads the avatar as a file part through postWithFiles rather than post, alongside token_id
     * and the device fields.
     */
    public static CommonResponse changeUserAvatar(String tokenID, File avatarFile) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        // The map key "avatar" is the form field name under which the file is sent.
        Map<String, File> files = new HashMap<String, File>();
        files.put("avatar", avatarFile);

        try {
            // The fourth argument is null. What postWithFiles does with it is decided by
            // AuthRequestClient.
            result = httpClient.postWithFiles("/profile/change_avatar.zte", args, files, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Posts only token_id. It uses the three-argument post overload with a null last argument.
     */
    public static CommonResponse fetchUniqueCode(String tokenID) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/profile/fetch_unique_code.zte", args, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * The SMS wrappers differ only in the type code given to sendAuthMessage: register is 1,
     * retrieve password is 0, bind third account is 2, and supplement mobile is 10.
     */
    public static CommonResponse fetchRegisterSmsCode(String mobile) {
        return sendAuthMessage(mobile, 1);
    }

    public static CommonResponse fetchRetrievePasswordSmsCode(String mobile) {
        return sendAuthMessage(mobile, 0);
    }

    public static CommonResponse fetchBindThirdAccountSmsCode(String mobile) {
        return sendAuthMessage(mobile, 2);
    }

    public static CommonResponse fetchSupplemetnMobileSmsCode(String mobile) {
        return sendAuthMessage(mobile, 10);
    }

    /**
     * The check wrappers reuse the same type codes as the matching fetch wrappers. A code fetched
     * with type 1 is therefore checked with type 1, and so on.
     */
    public static CommonResponse checkRegisterSmsCode(String mobile, String authCode) {
        return checkAuthCode(mobile, authCode, 1);
    }

    public static CommonResponse checkRetrievePasswordSmsCode(String mobile, String authCode) {
        return checkAuthCode(mobile, authCode, 0);
    }

    public static CommonResponse checkBindThirdAccountSmsCode(String mobile, String authCode) {
        return checkAuthCode(mobile, authCode, 2);
    }

    /**
     * Both wrappers post to /sms/set_info.zte. Account creation passes type 1 and password reset
     * passes type 0, matching the SMS type used when the code was fetched.
     */
    public static CommonResponse createPhoneAccount(String mobile, String newPassword, String authCode) {
        return registerAndCreateNewPassword(mobile, newPassword, authCode, 1);
    }

    public static CommonResponse resetPassword(String mobile, String newPassword, String authCode) {
        return registerAndCreateNewPassword(mobile, newPassword, authCode, 0);
    }

    /**
     * Returns image bytes rather than a string. getImage is used instead of post, and the height
     * and width ints are sent as given.
     */
    public static ImageCodeResponse fetchImageCode(int width, int height) {
        byte[] result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        SDKLogUtils.d("fetchImageCode()");
        Map<String, Object> args = genParameterMap();
        args.put("height", height);
        args.put("width", width);

        try {
            // On a caught exception result stays null, and ImageCodeResponse.parse receives null.
            result = httpClient.getImage("/captcha/fetch_code.zte", args, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        // Parsing turns the raw bytes into the captcha response object.
        return ImageCodeResponse.parse(result);
    }

    /**
     * Sends the user's captcha text under the key captcha. That is the same key the email methods
     * use for their imageCode argument.
     */
    public static CommonResponse checkImageCode(String imageCode) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("captcha", imageCode);

        try {
            result = httpClient.post("/captcha/check_code.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * The email wrappers pick a type and an again flag. Register is type 4 and retrieve password
     * is type 3. again 0 is a first send that carries the password and captcha, and again 1 is a
     * resend that sends both as empty strings.
     */
    public static CommonResponse sendRegisterMail(String email, String password, String imageCode) {
        return fetchEmail(email, 4, password, imageCode, 0);
    }

    public static CommonResponse sendRegisterMailAgain(String email) {
        return fetchEmail(email, 4, "", "", 1);
    }

    public static CommonResponse sendRetrievePasswordMail(String email, String password, String imageCode) {
        return fetchEmail(email, 3, password, imageCode, 0);
    }

    public static CommonResponse sendRetrievePasswordMailAgain(String email) {
        return fetchEmail(email, 3, "", "", 1);
    }

    /**
     * Checks activation for the register flow only, by passing type 4. No wrapper is shown here
     * for type 3.
     */
    public static CommonResponse checkIsRegisterMailActive(String email, String password) {
        return checkIsEmailActive(email, password, 4);
    }

    /**
     * Logs in with a third-party identity. An empty or null nickname becomes "" first, so the same
     * string goes into both union_id_key and the nickname field. The type 2 check throws
     * IllegalArgumentException before any network call, and that exception is not caught here.
     */
    public static CommonResponse thirdAccountLogin(String thirdAccountNickname,
            String thirdAccountHead, String unionID, String wxOpenID, String accessToken,
            int thiedAccountType) {

        // Normalizing before the key is built matters. StringBuilder appends a null nickname as
        // the text "null", which would make the hash input differ from the empty nickname actually
        // sent.
        if (TextUtils.isEmpty(thirdAccountNickname)) {
            thirdAccountNickname = "";
        }
        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        // Current time in whole seconds, e.g. 1700000000123 ms becomes 1700000000. The same value
        // is sent as union_id_time and hashed into union_id_key, so both fields must come from
        // this single read.
        int unionIdTime = (int) (System.currentTimeMillis() / 1000);
        args.put("union_id", unionID);
        args.put("union_id_time", unionIdTime);
        // The key hashes the union id, the nickname, the device id, the MAC and the timestamp, so
        // changing any of those fields after this line would make the key disagree with the values
        // sent.
        args.put("union_id_key", getUnionIdKey(unionID, thirdAccountNickname, unionIdTime));
        args.put("third_account_type", thiedAccountType);
        args.put("access_token", accessToken);
        // Only third_account_type 2 requires a non-empty wxOpenID and sends it as open_id. Every
        // other type sends open_id as an empty string, whatever wxOpenID holds.
        if (thiedAccountType == 2) {
            if (TextUtils.isEmpty(wxOpenID)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            args.put("open_id", wxOpenID);
        } else {
            args.put("open_id", "");
        }
        args.put("nickname", thirdAccountNickname);
        args.put("figure", thirdAccountHead);

        try {
            result = httpClient.post("/third_account/login.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Builds the same third-account fields as thirdAccountLogin, including the type 2 open_id
     * rule, and adds mobile, SMS code and password to bind a new mobile account.
     */
    public static CommonResponse thirdAccountloginByBindMobile(String mobile, String password,
                                                               String thirdAccountNickname, String thirdAccountHead, String unionID, String wxOpenID,
                                                               String accessToken, int thiedAccountType, String verifyCode) {
        if (TextUtils.isEmpty(thirdAccountNickname)) {
            thirdAccountNickname = "";
        }
        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        int unionIdTime = (int) (System.currentTimeMillis() / 1000);
        args.put("union_id", unionID);
        args.put("union_id_time", unionIdTime);
        args.put("union_id_key", getUnionIdKey(unionID, thirdAccountNickname, unionIdTime));
        args.put("third_account_type", thiedAccountType);
        args.put("access_token", accessToken);
        if (thiedAccountType == 2) {
            if (TextUtils.isEmpty(wxOpenID)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            args.put("open_id", wxOpenID);
        } else {
            args.put("open_id", "");
        }
        args.put("nickname", thirdAccountNickname);
        args.put("figure", thirdAccountHead);
        // The verifyCode argument is sent under active_code, the same key the SMS check methods
        // use for the code.
        args.put("mobile", mobile);
        args.put("active_code", verifyCode);
        args.put("password", password);

        try {
            result = httpClient.post("/third_account/bind_new_mobile.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Private helper for both email bind wrappers. It sends the shared third-account fields plus
     * email, captcha, password and the again flag (0 for first send, 1 for resend) to
     * /third_account/fetch_bind_email.zte.
     */
    private static CommonResponse fetchEmailToBindThirdAccount(String email,
            String thirdAccountHead, String password, String imageCode,
            String thirdAccountNickname, String unionID, String wxOpenID, String accessToken,
            int thiedAccountType, int again) {

        if (TextUtils.isEmpty(thirdAccountNickname)) {
            thirdAccountNickname = "";
        }
        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        int unionIdTime = (int) (System.currentTimeMillis() / 1000);
        args.put("union_id", unionID);
        args.put("union_id_time", unionIdTime);
        args.put("union_id_key", getUnionIdKey(unionID, thirdAccountNickname, unionIdTime));
        args.put("third_account_type", thiedAccountType);
        args.put("access_token", accessToken);
        if (thiedAccountType == 2) {
            if (TextUtils.isEmpty(wxOpenID)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            args.put("open_id", wxOpenID);
        } else {
            args.put("open_id", "");
        }
        args.put("nickname", thirdAccountNickname);
        args.put("figure", thirdAccountHead);
        args.put("email", email);
        args.put("captcha", imageCode);
        args.put("password", password);
        // again tells the server whether this is the first send or a resend. It is the only field,
        // besides the blanked password and captcha, that differs between the two wrappers.
        args.put("again", again);

        try {
            result = httpClient.post("/third_account/fetch_bind_email.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * First send. The password and image code are passed through and again is 0.
     */
    public static CommonResponse sendEmailToBindThirdAccount(String email, String thirdAccountHead,
            String password, String imageCode, String thirdAccountNickname, String unionID,
            String wxOpenID, String accessToken, int thiedAccountType) {
        return fetchEmailToBindThirdAccount(email, thirdAccountHead, password, imageCode,
                TextUtils.isEmpty(thirdAccountNickname) ? "" : thirdAccountNickname, unionID, wxOpenID,
                accessToken, thiedAccountType, 0);
    }

    /**
     * Resend. The password and image code become empty strings and again is 1, so only the
     * identity fields and email matter.
     */
    public static CommonResponse sendEmailToBindThirdAccountAgain(String email,
            String thirdAccountHead, String thirdAccountNickname, String unionID, String wxOpenID,
            String accessToken, int thiedAccountType) {
        return fetchEmailToBindThirdAccount(email, thirdAccountHead, "", "", TextUtils
                .isEmpty(thirdAccountNickname) ? "" : thirdAccountNickname, unionID, wxOpenID,
                accessToken, thiedAccountType, 1);
    }

    /**
     * Posts just the email and password on top of the device fields. No third-account fields are
     * sent, so this check relies on the earlier fetch_bind_email request.
     */
    public static CommonResponse checkIsEmailActiveToBindThirdAccount(String email,
            String password) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("email", email);
        args.put("password", password);

        try {
            result = httpClient.post("/third_account/check_bind_email.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Binds the third-party identity to an existing account identified by username and password.
     * It uses the same union key and type 2 open_id handling as the other third-account calls.
     * Note the argument order: accessToken comes before wxOpenID here, unlike in
     * thirdAccountLogin.
     */
    public static CommonResponse loginAndBindToExistAccount(String thirdAccountNickname,
            String thirdAccountHead, String unionID, String accessToken, String wxOpenID,
            String account, String password, int thiedAccountType) {

        if (TextUtils.isEmpty(thirdAccountNickname)) {
            thirdAccountNickname = "";
        }

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        int unionIdTime = (int) (System.currentTimeMillis() / 1000);
        args.put("union_id", unionID);
        args.put("union_id_time", unionIdTime);
        args.put("union_id_key", getUnionIdKey(unionID, thirdAccountNickname, unionIdTime));
        args.put("third_account_type", thiedAccountType);
        args.put("access_token", accessToken);
        if (thiedAccountType == 2) {
            if (TextUtils.isEmpty(wxOpenID)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            args.put("open_id", wxOpenID);
        } else {
            args.put("open_id", "");
        }
        args.put("nickname", thirdAccountNickname);
        args.put("figure", thirdAccountHead);
        args.put("username", account);
        args.put("password", password);

        try {
            result = httpClient.post("/third_account/bind_exist_account.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Binds while logged in, so token_id identifies the current account instead of a username and
     * password. All other third-account fields are built as in thirdAccountLogin.
     */
    public static CommonResponse bindThirdAccontWhenLoggedIn(String thirdAccountNickname,
            String thirdAccountHead, String unionID, String accessToken, String wxOpenID,
            String tokenID, int thiedAccountType) {

        if (TextUtils.isEmpty(thirdAccountNickname)) {
            thirdAccountNickname = "";
        }

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        int unionIdTime = (int) (System.currentTimeMillis() / 1000);
        args.put("union_id", unionID);
        args.put("union_id_time", unionIdTime);
        args.put("union_id_key", getUnionIdKey(unionID, thirdAccountNickname, unionIdTime));
        args.put("third_account_type", thiedAccountType);
        args.put("access_token", accessToken);
        if (thiedAccountType == 2) {
            if (TextUtils.isEmpty(wxOpenID)) {
                throw new IllegalArgumentException("wxOpenId can not be null!");
            }
            args.put("open_id", wxOpenID);
        } else {
            args.put("open_id", "");
        }
        args.put("nickname", thirdAccountNickname);
        args.put("figure", thirdAccountHead);
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/third_account/bind_third_account.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Unbinding needs only the account type and token. No union key or open_id is computed.
     */
    public static CommonResponse unbindThirdAccontWhenLoggedIn(String tokenID, int thiedAccountType) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("third_account_type", thiedAccountType);
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/third_account/unbind_third_account.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Attaches a mobile number to a logged-in account, using the SMS code under active_code.
     */
    public static CommonResponse modifyMobileSupplement(String tokenID, String mobile,
            String authCode) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("mobile", mobile);
        args.put("active_code", authCode);

        try {
            result = httpClient.post("/third_account/supplement_mobile.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Calls the four-argument fetchEmailToModifyEmailAddress overload, which posts to
     * /third_account/fetch_supplement_email.zte. The five-argument overload of the same name posts
     * to a different endpoint, and Java picks between them by argument count.
     */
    public static CommonResponse modifyEmailAddressSupplement(String tokenID, String email,
            String imageCode) {
        return fetchEmailToModifyEmailAddress(tokenID, email, imageCode, 0);
    }

    /**
     * Resend variant: the captcha becomes "" and again is 1.
     */
    public static CommonResponse modifyEmailAddressSupplementAgain(String tokenID, String email) {
        return fetchEmailToModifyEmailAddress(tokenID, email, "", 1);
    }

    /**
     * Four-argument overload, used only by the supplement wrappers. Unlike the five-argument
     * overload it sends no verify_code.
     */
    private static CommonResponse fetchEmailToModifyEmailAddress(String tokenID, String email,
            String imageCode, int again) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("email", email);
        args.put("token_id", tokenID);
        args.put("captcha", imageCode);
        args.put("again", again);

        try {
            result = httpClient.post("/third_account/fetch_supplement_email.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Checks activation of the supplement email for the token's account. Note the argument order
     * here is email first, then tokenID.
     */
    public static CommonResponse checkSupplementEmailIsActive(String email, String tokenID) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("email", email);
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/third_account/check_supplement_email.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Posts only token_id and returns whatever the server reports as the account's third-account
     * bindings.
     */
    public static CommonResponse fetThirdAccountBindRelation(String tokenID) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/third_account/fetch_bind_relation.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * The mobile and email variants call userVerify with identical arguments. Which channel is
     * used is decided solely by the verifyType the caller passes, and again is 0 for a first
     * request and 1 for a resend.
     */
    public static CommonResponse userVerifyByMobile(String tokenID, int verifyType) {
        return userVerify(tokenID, verifyType, 0);
    }

    public static CommonResponse userVerifyByMobileAgain(String tokenID, int verifyType) {
        return userVerify(tokenID, verifyType, 1);
    }

    public static CommonResponse userVerifyByEmail(String tokenID, int verifyType) {
        return userVerify(tokenID, verifyType, 0);
    }

    public static CommonResponse userVerifyByEmailAgain(String tokenID, int verifyType) {
        return userVerify(tokenID, verifyType, 1);
    }

    /**
     * Shared sender for every SMS-code wrapper. The type code selects the purpose, and the mobile
     * number is sent as given.
     */
    private static CommonResponse sendAuthMessage(String mobile, int type) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("mobile", mobile);
        args.put("type", type);

        try {
            result = httpClient.post("/sms/fetch_code.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Public, unlike sendAuthMessage, so callers can also pass a type code that no wrapper covers.
     * It posts the mobile, code and type to /sms/check_code.zte.
     */
    public static CommonResponse checkAuthCode(String mobile, String authCode, int type) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("mobile", mobile);
        args.put("active_code", authCode);
        args.put("type", type);

        try {
            result = httpClient.post("/sms/check_code.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Uses the SMS code and mobile to set a password, with type 1 for account creation and 0 for
     * reset. login_tag is 1, as in loginOrCheckAccount and checkIsEmailActive.
     */
    private static CommonResponse registerAndCreateNewPassword(String mobile, String newPassword,
            String authCode, int type) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("mobile", mobile);
        args.put("type", type);
        args.put("active_code", authCode);
        args.put("password", newPassword);
        args.put("login_tag", 1);

        try {
            result = httpClient.post("/sms/set_info.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Shared email sender for the register and retrieve-password wrappers. Resends pass "" for the
     * password and captcha, so those keys are always present in the map, never absent.
     */
    private static CommonResponse fetchEmail(String email, int type, String password,
            String imageCode, int again) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("email", email);
        args.put("type", type);
        args.put("password", password);
        args.put("captcha", imageCode);
        args.put("again", again);

        try {
            result = httpClient.post("/email/fetch_email.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * Posts email, password, type and login_tag 1 to /email/check_active.zte. The only caller
     * shown passes type 4.
     */
    private static CommonResponse checkIsEmailActive(String email, String password, int type) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("email", email);
        args.put("password", password);
        args.put("type", type);
        args.put("login_tag", 1);

        try {
            result = httpClient.post("/email/check_active.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Starts a mobile change. smsCode is sent as verify_code, and the reply is parsed like the
     * other requests. modifyMobile must then resend that same verify_code.
     */
    public static CommonResponse sendSmsCodeToModifyPhone(String tokenID, String mobile,
            String smsCode) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("mobile", mobile);
        args.put("token_id", tokenID);
        args.put("verify_code", smsCode);

        try {
            result = httpClient.post("/sms/fetch_modify_code.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Completes the mobile change. It sends both the earlier verify_code and the new active_code
     * with the token and the new number.
     */
    public static CommonResponse modifyMobile(String tokenID, String mobile, String verifyCode,
            String authCode) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("mobile", mobile);
        args.put("token_id", tokenID);
        args.put("verify_code", verifyCode);
        args.put("active_code", authCode);

        try {
            result = httpClient.post("/sms/modify_mobile.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Checks the email side of user verification using only token_id. Its SMS counterpart is
     * checkUserVerifySmsCode.
     */
    public static CommonResponse checkVerifyEmailIsActive(String tokenID) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/email/user_verify_check.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * First send of the email-change mail through the five-argument overload. The image code is
     * passed through and again is 0.
     */
    public static CommonResponse sendEmailToModifyEmailAddress(String email, String tokenID,
            String smsCode, String imageCode) {
        return fetchEmailToModifyEmailAddress(email, tokenID, smsCode, imageCode, 0);
    }

    /**
     * Resend: the captcha becomes "" and again is 1, but the SMS code is still sent.
     */
    public static CommonResponse sendEmailToModifyEmailAddressAgain(String email, String tokenID,
            String smsCode) {
        return fetchEmailToModifyEmailAddress(email, tokenID, smsCode, "", 1);
    }

    /**
     * Five-argument overload, posting to /email/fetch_modify_email.zte with verify_code. The
     * parameter order is email then tokenID, the reverse of the four-argument overload.
     */
    private static CommonResponse fetchEmailToModifyEmailAddress(String email, String tokenID,
            String smsCode, String imageCode, int again) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("email", email);
        args.put("token_id", tokenID);
        args.put("verify_code", smsCode);
        args.put("captcha", imageCode);
        args.put("again", again);

        try {
            result = httpClient.post("/email/fetch_modify_email.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Polls whether the email-change mail was acted on, using only the token.
     */
    public static CommonResponse checkModifyEmailIsActive(String tokenID) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);

        try {
            result = httpClient.post("/email/modify_email_check.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Checks the SMS code from user verification. The code is sent as active_code alongside
     * token_id.
     */
    public static CommonResponse checkUserVerifySmsCode(String tokenID, String authCode) {

        String result = null;

        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("active_code", authCode);

        try {
            result = httpClient.post("/sms/user_verify_check.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Shared by all four userVerify wrappers. again is 0 or 1, and verifyType is passed through
     * unchecked.
     */
    private static CommonResponse userVerify(String tokenID, int verifyType, int again) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("verify_type", verifyType);
        args.put("again", again);
        try {
            result = httpClient.post("/profile/user_verify.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Sends the real name and document number as given, together with an integer identity_type, to
     * /profile/change_real_identity.zte.
     */
    public static CommonResponse userCertification(String tokenID, String realName,
            String identityCard, int identityType) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("real_name", realName);
        args.put("identity_number", identityCard);
        args.put("identity_type", identityType);
        try {
            result = httpClient.post("/profile/change_real_identity.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Posts only the token. The identity data comes back inside the parsed response.
     */
    public static CommonResponse getRealIdentity(String tokenID) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        try {
            result = httpClient.post("/profile/get_real_identity.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Sends a token and a URL. What comes back is whatever the server puts in the reply, parsed as
     * a CommonResponse.
     */
    public static CommonResponse appWebSynlogin(String tokenID, String url) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("url", url);
        try {
            result = httpClient.post("/profile/app_web_synlogin.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Here type is a String, whereas updateUserProfile sends an int type to a different endpoint.
     */
    public static CommonResponse changeUserInfo(String tokenID,String basicInfo,String type) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("token_id", tokenID);
        args.put("content", basicInfo);
        args.put("type", type);
        try {
            result = httpClient.post("/profile/user/basic_update.zte", args);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SecureClientException e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * First of the HttpRequestor-based calls. The request carries only client_id and access_token,
     * without the device fields from genParameterMap, and is sent as a GET.
     */
    public static CommonResponse getUserInfo(String tokenID) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        // A plain map is used, so none of the device fields, SDK version or random_token are
        // included.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        try {
            // Catches any Exception, including one thrown by getResult. In that case result stays
            // null and is parsed as such.
            result = httpRequestor.doGet("/user/profile/more",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Multipart upload through HttpRequestor. The file goes under the form name "avatar", next to
     * client_id and access_token.
     */
    public static CommonResponse updateUserAvatar(String tokenID, File avatar) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        Map<String, File> files = new HashMap<String, File>();
        files.put("avatar",avatar);
        try {
            // The fourth doPost argument is null, as in the AuthRequestClient avatar upload.
            result = httpRequestor.doPost("/user/avatar/update",args, files, null).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * Sends content with an int type to /user/profile/update. This differs from changeUserInfo in
     * both the client used and the type's Java type.
     */
    public static CommonResponse updateUserProfile(String tokenID,String basicInfo,int type) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        args.put("content", basicInfo);
        args.put("type", type);
        try {
            result = httpRequestor.doPost("/user/profile/update",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * Both passwords are MD5-encoded before sending, unlike changeAccountPassword, which sends
     * them unchanged.
     */
    public static CommonResponse updateUserPassword(String tokenID,String oldPassword,String newPassword) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        // MD5Util.encode is given the raw arguments. This method does not check for null or empty
        // passwords first.
        args.put("old_password", MD5Util.encode(oldPassword));
        args.put("new_password", MD5Util.encode(newPassword));
        try {
            result = httpRequestor.doPost("/user/password/update",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * The only method here that parses into an ArrayResponse, since the bind list comes back as an
     * array.
     */
    public static ArrayResponse getSocialBindList(String tokenID) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        try {
            result = httpRequestor.doGet("/social/bind/list",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure result stays null and ArrayResponse.parse receives null.
        return ArrayResponse.parse(result);
    }

    /**
     * Binds a social account for the logged-in user. All social fields are sent as given, with no
     * union key and no type-specific open_id rule.
     */
    public static CommonResponse bindSocialAccount(String tokenID, int socialAccountType, String socialAccessToken,
            String socialOpenID, String socialNickname, String socialAvatar) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        args.put("social_account_type", socialAccountType);
        args.put("social_access_token", socialAccessToken);
        args.put("social_open_id", socialOpenID);
        args.put("social_nickname", socialNickname);
        args.put("social_avatar", socialAvatar);
        try {
            result = httpRequestor.doPost("/social/bind",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * Only the account type is needed to unbind, together with the client id and token.
     */
    public static CommonResponse unbindSocialAccount(String tokenID, int socialAccountType) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("access_token", tokenID);
        args.put("social_account_type", socialAccountType);
        try {
            result = httpRequestor.doPost("/social/unbind",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * Swaps an authorization code for a token. The request sends client_id, client_secret,
     * redirect_uri and code, with grant_type fixed to authorization_code.
     */
    public static CommonResponse getAccessToken(String clientSecret,String redirectUrl,String code) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("client_secret",clientSecret);
        args.put("redirect_uri",redirectUrl);
        args.put("grant_type","authorization_code");
        args.put("code",code);
        try {
            result = httpRequestor.doPost("/oauth2/token",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CommonResponse.parse(result);
    }

    /**
     * Creates an account and binds the third-party identity in one request. The union key is built
     * with an empty nickname, because no nickname is taken or sent here.
     */
    public static CommonResponse createAndBindThirdAccount(String mobile, String password, String code,
            String unionId, String accessToken, String openId, int thiedAccountType) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        int unionIdTime = (int) (System.currentTimeMillis() / 1000);
        args.put("mobile", mobile);

        // The password is added, MD5-encoded, only when it is non-empty. With null or "" the
        // password key is left out of the map entirely.
        if(!TextUtils.isEmpty(password)){
            args.put("password", MD5Util.encode(password));
        }
        args.put("active_code", code);
        args.put("union_id",unionId);
        args.put("union_id_time",unionIdTime);
        // The nickname part of the hash is "". For example, unionId "u1", device id "d9", MAC "m0"
        // and time 100 hash the string "u1d9m0100".
        args.put("union_id_key", getUnionIdKey(unionId, "", unionIdTime));
        args.put("third_account_type", thiedAccountType);
        args.put("access_token", accessToken);
        args.put("open_id",openId);

        try {
            // Catches any Exception here, where the other AuthRequestClient calls catch only
            // IOException and SecureClientException.
            result = httpClient.post("/third_account/bind/create", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Signs in with the social_* keys used by bindSocialAccount, but goes through
     * AuthRequestClient, so the device fields are included as well.
     */
    public static CommonResponse thirdAccountSignin(String socialAccessToken, String socialOpenId,
            int socialAccountType) {
        String result = null;
        AuthRequestClient httpClient = new AuthRequestClient(mParam, mAppID, mAppKey, mAppID);
        Map<String, Object> args = genParameterMap();
        args.put("social_account_type", socialAccountType);
        args.put("social_access_token", socialAccessToken);
        args.put("social_open_id", socialOpenId);

        try {
            result = httpClient.post("/third_account/signin", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CommonResponse.parse(result);
    }

    /**
     * Password sign-in through HttpRequestor. The password is MD5-encoded, and the reply is parsed
     * into a ValueResponse instead of a CommonResponse.
     */
    public static ValueResponse oauthSignin(String username, String password, String scope) {
        String result = null;
        HttpRequestor httpRequestor = new HttpRequestor();
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("client_id",mAppID);
        args.put("username",username);
        args.put("password",MD5Util.encode(password));
        // A null scope becomes "", so the scope key is always present.
        args.put("scope",scope == null ? "" : scope);
        try {
            result = httpRequestor.doPost("/oauth2/signin",args).getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the post throws, result stays null and ValueResponse.parse receives null.
        return ValueResponse.parse(result);
    }

    /**
     * Builds a new map per request with the device, SDK and locale fields. Each call also gets a
     * fresh random_token. It reads DEVICE_INFO_MAP directly, so it throws a NullPointerException
     * if init has not stored a map, and any key missing from that map is sent with a null value.
     */
    private static Map<String, Object> genParameterMap() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // unique_id and mobile_mac come from the caller's map, while the device name, model and
        // display build come from android.os.Build.
        paramMap.put("unique_id",DEVICE_INFO_MAP.get("unique_id"));
        paramMap.put("mobile_mac",DEVICE_INFO_MAP.get("mobile_mac"));
        paramMap.put("mobile_name",Build.DEVICE);
        paramMap.put("mobile_model",Build.MODEL);
        paramMap.put("system_model",Build.DISPLAY);
        paramMap.put("apk_version",DEVICE_INFO_MAP.get("apk_version"));
        // This Locale value is replaced at the second lang put below, so the lang actually sent is
        // the one from DEVICE_INFO_MAP.
        paramMap.put("lang",Locale.getDefault().toString());
        paramMap.put("custom_made", mCustomType);
        paramMap.put("account_sdk_version", ACCOUNT_SDK_VERSION);
        // Generated per map, so no two requests built here share a random_token.
        paramMap.put("random_token", UUidUtil.randomToken());
        // A later put with the same key replaces the earlier one in a HashMap. If the device map
        // has no lang entry, lang is sent as null.
        paramMap.put("lang",DEVICE_INFO_MAP.get("lang"));
        SDKLogUtils.i(DEVICE_INFO_MAP.get("lang"));
        // Logs the full parameter map at debug level, including every device field.
        SDKLogUtils.d("" + paramMap.toString());
        return paramMap;
    }

    /**
     * Concatenates unionId, nickname, the device's unique_id and mobile_mac, then the timestamp,
     * and returns the SHA-1 hex digest of that string. Because StringBuilder writes null as
     * "null", a missing value still yields a key, just from a different string.
     */
    private static String getUnionIdKey(String unionId, String nickname, int unionIdTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(unionId);
        sb.append(nickname);
        // The device values come from DEVICE_INFO_MAP, so the key ties the third-party identity to
        // the same device fields that genParameterMap sends.
        sb.append(DEVICE_INFO_MAP.get("unique_id"));
        sb.append(DEVICE_INFO_MAP.get("mobile_mac"));
        // The int is appended as decimal text. For example, 1700000000 adds those ten digits to
        // the end of the hashed string.
        sb.append(unionIdTime);
        try {
            return Sha1Utils.sha1Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When SHA-1 is unavailable the key is null, and callers put that null into the map
            // under union_id_key without checking it.
            return null;
        }
    }

}
