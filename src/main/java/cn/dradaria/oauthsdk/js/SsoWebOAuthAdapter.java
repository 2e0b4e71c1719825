/*
 * Bridges a web page's JavaScript to the one-key SSO authorization flow. The page calls getCode
 * with the name of a callback function and a JSON string of OAuth settings. Those settings are
 * parsed into an OAuthInfo and handed to OAuthManager. The outcome goes back to the page as a JSON
 * object, code plus data or msg, by loading a javascript: URL that calls the named function. The
 * proxy is told before the flow starts and after it ends, and each script is posted to the main
 * thread when a proxy is set.
 */
package cn.dradaria.oauthsdk.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthManager;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.response.OAuthTokenCallBack;

import org.json.JSONObject;

public class SsoWebOAuthAdapter extends JavascriptBaseAdapter {

    /**
     * Handler on the main looper: JavaScript interface calls and OAuth callbacks can arrive off
     * the main thread, while the WebView has to be driven from it.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SsoWebOAuthAdapter(Context cxt, IJsProxy callback) {
        super(cxt, callback);
    }

    @Override
    @JavascriptInterface
    public void getCode(final String callbackName, final String oauthInfoJson) {
        try {
            // The proxy is notified before parsing, so even an invalid settings string is followed
            // by sSoOneKeyWebLoginDone(false) from the outer catch.
            sSoOneKeyWebLoginBefore();
            OAuthInfo info = getOAuthInfo(oauthInfoJson);

            OAuthManager mgr = new OAuthManager(info);
            mgr.ssWebOneKeyOAuthCode(new OAuthTokenCallBack() {

                @Override
                public void onError(OAuthError error) {
                    try {
                        // A null error still produces a failure reply with code 1, so the page's
                        // callback is invoked.
                        String msg = null == error ? "error is null" : error.getErrorDescription();
                        JSONObject json = new JSONObject();
                        json.put("code", 1);
                        json.put("msg", msg);
                        callBackJs(callbackName, json.toString());
                        sSoOneKeyWebLoginDone(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SDKLogUtils.e("SsoWebOAuthAdapter", "onError exception");
                    }
                }

                @Override
                public void onSuccess(OAuthToken token) {
                    try {
                        String code = null;
                        if (null != token) {
                            code = token.getCode();
                        }
                        JSONObject obj = new JSONObject();
                        // Success (code 0) needs a non-empty authorization code. A null token or
                        // an empty code is sent to the page as code 1 with "code is null".
                        if (!TextUtils.isEmpty(code)) {
                            obj.put("code", 0);
                            obj.put("data", code);
                        } else {
                            obj.put("code", 1);
                            obj.put("msg", "code is null");
                        }
                        callBackJs(callbackName, obj.toString());
                        sSoOneKeyWebLoginDone(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SDKLogUtils.e("SsoWebOAuthAdapter", "onSuccess exception");
                    }
                }
            }, mCxt);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogUtils.e("SsoWebOAuthAdapter", "onSuccess exception");
            // Reached when getOAuthInfo throws IllegalArgumentException or the manager call
            // throws. The page gets a fixed failure JSON instead of the callback result.
            callBackJs(callbackName, "{\"code\":1,\"msg\":\"invalid oauth info\"}");
            sSoOneKeyWebLoginDone(false);
        }
    }

    @Override
    public void webViewLoadJsMethod(final String script) {
        if (mProxy != null) {
            // Posting instead of calling directly keeps WebView access on the main thread. Nothing
            // is sent when no proxy is attached.
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    mProxy.webViewLoadJsMethod(script);
                }

            });
        }
    }

    @Override
    public void sSoOneKeyWebLoginBefore() {
        if (mProxy != null) {
            mProxy.sSoOneKeyWebLoginBefore();
        }
    }

    @Override
    public void sSoOneKeyWebLoginDone(boolean success) {
        if (mProxy != null) {
            mProxy.sSoOneKeyWebLoginDone(success);
        }
    }

    public void callBackJs(String callbackName, String json) {
        // Example: callbackName "cb" and json {"code":0,"data":"abc"} give
        // javascript:cb({"code":0,"data":"abc"}), which calls cb with the object.
        String script = "javascript:" + callbackName + "(" + json + ")";
        SDKLogUtils.d("SsoWebOAuthAdapter", "loadMethod=" + script);
        webViewLoadJsMethod(script);
    }

    public OAuthInfo getOAuthInfo(String oauthInfoJson) {
        SDKLogUtils.d("SsoWebOAuthAdapter", "info=" + oauthInfoJson);
        // Starts from a default-built OAuthInfo and overwrites only the keys present in the JSON,
        // so a null or empty string returns the defaults. Malformed JSON, or a skipConfirm value
        // that is not a boolean, is rethrown as IllegalArgumentException, and getCode turns that
        // into an "invalid oauth info" reply.
        final OAuthInfo info = new OAuthInfo.Builder().build();
        try {
            if (!TextUtils.isEmpty(oauthInfoJson)) {
                JSONObject json = new JSONObject(oauthInfoJson);
                new OAuthInfo.Builder();
                if (json.has("clientId")) {
                    info.setClientId(json.getString("clientId"));
                }
                if (json.has("redirectUri")) {
                    info.setRedirectUri(json.getString("redirectUri"));
                }
                if (json.has("scope")) {
                    info.setScope(json.getString("scope"));
                }
                if (json.has("clientKey")) {
                    info.setClientKey(json.getString("clientKey"));
                }
                if (json.has("skipConfirm")) {
                    info.setSkipConfirm(json.getBoolean("skipConfirm"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("invalid oauth info", e);
        }
        return info;
    }
}
