/*
 * Shows an OAuth authorization page in a WebView and turns the redirect to the configured redirect
 * URI into an OAuthToken or an OAuthError. The caller passes an OAuthResponse and an OAuthInfo in
 * the intent extras, and the page URL is built from the info. OAuthWebViewClient watches
 * navigations and intercepts the redirect. It parses the fragment when the response type is token
 * and the query string otherwise. Each reported outcome, including a back-press cancel, passes
 * through handleOAuthError or handleOAuthToken, which notify the response and finish the activity.
 * Load failures swap the WebView for a tap-to-retry panel.
 */
package cn.dradaria.oauthsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nbaccount.SDKLogUtils;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthInfo;
import cn.dradaria.oauthsdk.OAuthToken;
import cn.dradaria.oauthsdk.api.NetConfig;
import cn.dradaria.oauthsdk.response.OAuthResponse;
import cn.dradaria.oauthsdk.utils.CookiesUtils;
import cn.dradaria.oauthsdk.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class WebOAuthActivity extends Activity {

    private static final String TAG = WebOAuthActivity.class.getSimpleName();

    private OAuthResponse mResponse;
    private OAuthInfo mOAuthInfo;
    private WebView mWebView;
    private RelativeLayout mRefreshRL;
    /**
     * Set by onReceivedError and consumed by the next onPageFinished, which shows the retry panel
     * and clears the flag.
     */
    private boolean isLoadError = false;
    /**
     * True while the last finished page is the authorize page. In that state back cancels the flow
     * instead of moving through history.
     */
    private boolean isBackCanFinish = false;

    /**
     * Cached authorize URL prefix (domain plus /oauth2/authorize), filled lazily by initString or
     * oauthHeader.
     */
    private String mLoadHeaderStr = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the WebView has to exist before loadWebUrl, and parseIntent has to run
        // before it so the URL is built from mOAuthInfo.
        initWebView();
        parseIntent();
        loadWebUrl();
        initString();
    }

    @SuppressLint({
            "SetJavaScriptEnabled", "InlinedApi"
    })
    private void initWebView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout parentFL = new FrameLayout(this);
        parentFL.setLayoutParams(params);
        parentFL.setFitsSystemWindows(true);

        mWebView = new ProcessWebView(this);
        mWebView.setLayoutParams(params);
        parentFL.addView(mWebView);
        
        mRefreshRL = new RelativeLayout(this);
        mRefreshRL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        TextView errorTV = new TextView(this);
        errorTV.setText("网络出错，点击页面刷新重试");
        errorTV.setTextSize(20f);
        mRefreshRL.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Retry is refused with a toast while no network is available, so the panel stays
                // up.
                if(!NetUtils.isNetworkAvailable(WebOAuthActivity.this)){
                    Toast.makeText(WebOAuthActivity.this, "网络出错,请确认网络是否正常", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                loadWebUrl();
            }
        });
        
        mRefreshRL.addView(errorTV,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRefreshRL.setVerticalGravity(Gravity.CENTER);
        mRefreshRL.setHorizontalGravity(Gravity.CENTER);
        mRefreshRL.setVisibility(View.INVISIBLE);
        parentFL.addView(mRefreshRL);
        setContentView(parentFL);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are never served from cache, mixed content is blocked on API 21 and above where
        // the setting exists, and remote debugging is on only for debuggable builds.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        WebView.setWebContentsDebuggingEnabled(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        mWebView.setWebViewClient(new OAuthWebViewClient());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Bundle bundle = null;
        if (null != intent) {
            bundle = intent.getExtras();
        }
        // Without extras the activity finishes and mResponse and mOAuthInfo stay null.
        // shouldOverrideUrlLoading and the result handlers check them before use.
        if (null == bundle) {
            finish();
            return;
        }
        mResponse = bundle.getParcelable("oauth_response");
        mOAuthInfo = (OAuthInfo) bundle.getSerializable("oauthinfo");
    }

    private void loadWebUrl() {
        refreshWebView();
    }
    
    private void initString(){
        // Computes the same prefix as oauthHeader. Whichever runs first fills the cache, and later
        // calls reuse it.
        if(TextUtils.isEmpty(mLoadHeaderStr)){
            StringBuffer buffer = new StringBuffer();
            buffer.append(NetConfig.getURLDOMAIN()).append("/oauth2/authorize");
            mLoadHeaderStr = buffer.toString();
        }
    }
    
    private String oauthHeader(){
        if(TextUtils.isEmpty(mLoadHeaderStr)){
            StringBuffer buffer = new StringBuffer();
            buffer.append(NetConfig.getURLDOMAIN()).append("/oauth2/authorize");
            mLoadHeaderStr = buffer.toString();
        }
        return mLoadHeaderStr;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same as isBackCanFinish || !canGoBack(). On the authorize page, or with no history,
            // back reports error 3010 login_cancel and closes. Otherwise the WebView steps back
            // one page.
            if (isBackCanFinish || (!isBackCanFinish && !mWebView.canGoBack())) {
                OAuthError error = new OAuthError("3010", "login_cancel");
                handleOAuthError(error);
                return true;
            } else {
                mWebView.goBack();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class OAuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            SDKLogUtils.d(TAG, "onPageStarted url=" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SDKLogUtils.d(TAG, "onPageFinished url=" + url);
            // Example: with domain D, a finished URL D/oauth2/authorize?client_id=x sets the flag,
            // and any other finished page clears it.
            if(url.startsWith(oauthHeader())){
                isBackCanFinish = true;
            }else{
                isBackCanFinish = false;
            }
            // Runs after each finished load, so it decides whether the WebView or the retry panel
            // is visible.
            onHideErrorUI();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SDKLogUtils.d(TAG, "shouldOverrideUrlLoading url = " + url);
            String uri = null != mOAuthInfo ? mOAuthInfo.getRedirectUri() : null;
            // The mOAuthInfo check comes first, so startsWith is never given a null prefix.
            // Returning true stops the WebView from loading the redirect URI itself.
            if (null != mOAuthInfo && url.startsWith(uri)) {
                if (mOAuthInfo.getResponseType().equals("token")) {
                    handleImplictOARepsonse(url);
                } else {
                    handleCodeOARepsonse(url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            SDKLogUtils.d(TAG, "onReceivedError failingUrl=" + failingUrl);
            isLoadError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SDKLogUtils.d(TAG, "onReceivedSslError");
            // Any certificate error cancels the load instead of proceeding. No OAuth result is
            // reported here.
            handler.cancel();
        }

    }

    private void handleImplictOARepsonse(String url) {
        String params = null;
        int index = 0;
        // index is one past the '#'. It is 0 when there is no '#' and equals the length when '#'
        // is the last character, and both cases leave params null. Example:
        // redirect#access_token=t&state=s gives params "access_token=t&state=s".
        if (!TextUtils.isEmpty(url) && (index = url.indexOf("#") + 1) > 0 && index < url.length()) {
            params = url.substring(index);
        }
        // With no fragment, the error details are read from the query string instead.
        if (TextUtils.isEmpty(params)) {
            Uri uri = Uri.parse(url);
            String error = uri.getQueryParameter("error");
            String errorDesp = uri.getQueryParameter("error_description");
            String state = uri.getQueryParameter("state");
            OAuthError oAuthError = new OAuthError(error, errorDesp, state);
            handleOAuthError(oAuthError);
        } else if (params.contains("access_token")) {
            try {
                Map<String, String> parMap = WebUtil.splitResponseParams(params);
                OAuthToken token = new OAuthToken(parMap);
                handleOAuthToken(token);
            } catch (Exception e) {
                e.printStackTrace();
                OAuthError oAuthError = new OAuthError("response_error", e.getMessage());
                handleOAuthError(oAuthError);
            }
        } else {
            // Any other fragment is treated as an error response carrying error, error_description
            // and state.
            try {
                Map<String, String> parMap = WebUtil.splitResponseParams(params);
                handleOAuthError(new OAuthError(parMap.get("error"), parMap.get("error_description"), parMap.get("state")));
            } catch (Exception e) {
                e.printStackTrace();
                handleOAuthError(new OAuthError("response_error", e.getMessage()));
            }
        }
    }

    private void handleCodeOARepsonse(String url) {
        SDKLogUtils.d(TAG, "handleCodeResponse");
        Uri uri = Uri.parse(url);
        // Example: redirect?code=abc&state=xyz yields the token map {code=abc, state=xyz}. A
        // missing or empty code is reported as an error built from the query's error parameters
        // and the same state.
        String code = uri.getQueryParameter("code");
        String state = uri.getQueryParameter("state");
        if (!TextUtils.isEmpty(code)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("code", code);
            map.put("state", state);
            OAuthToken token = new OAuthToken(map);
            handleOAuthToken(token);
        } else {
            String error = uri.getQueryParameter("error");
            String errorDesp = uri.getQueryParameter("error_description");
            OAuthError oAuthError = new OAuthError(error, errorDesp, state);
            handleOAuthError(oAuthError);
        }
    }

    private void handleOAuthError(OAuthError error) {
        SDKLogUtils.d(TAG, "error");
        // The listener is notified before finish(). Without a response object the activity still
        // closes.
        if (null != mResponse) {
            mResponse.onError(error);
        }
        finish();
    }

    private void handleOAuthToken(OAuthToken token) {
        SDKLogUtils.d(TAG, "token");
        if (null != mResponse) {
            mResponse.onSuccess(token);
        }
        finish();
    }

    private void refreshWebView() {
        // Used for both the first load and the retry panel, so a retry reloads the authorization
        // URL rather than whichever page failed.
        String url = WebUtil.getWebUrlWithOAuhtInfo(mOAuthInfo);
        SDKLogUtils.d(TAG, "url=" + url);
        mWebView.loadUrl(url);
    }

    protected void onHideErrorUI() {
        // A failed load shows the retry panel and resets the flag, so the next load that finishes
        // without an error shows the WebView again.
        if (isLoadError) {
            if (mRefreshRL != null) {
                mRefreshRL.setVisibility(View.VISIBLE);
            }
            if (mWebView != null) {
                mWebView.setVisibility(View.INVISIBLE);
            }
            isLoadError = false;
        } else {
            if (mWebView != null) {
                mWebView.setVisibility(View.VISIBLE);
            }
            if (mRefreshRL != null) {
                mRefreshRL.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // After the cookies are cleared, the fields are released, so a handler that runs
        // afterwards finds mResponse null and notifies no one.
        CookiesUtils.clearCookies(this);
        mWebView = null;
        mOAuthInfo = null;
        mResponse = null;
        
        super.onDestroy();
    }
    
}
