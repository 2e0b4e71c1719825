package com.evrovan.androidtool.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;

/**
 * Credits mall page. Shows "url" with a title bar in "navColor"/"titleColor" and reports page
 * events to the shared creditsListener.
 */
public class CreditActivity extends BaseActivity {

    /**
     * Receives the mall page's callbacks; set by whoever opens the mall.
     */
    public static CreditsCallback creditsListener;

    public interface CreditsCallback {
        /** The page is shown again and the user's credits may have changed. */
        void refreshCredits(WebView view, String url);

        /** The page needs a mall url for the signed-in user (login or after login). */
        void onMallUrlRequest(WebView view, String url);

        void onPageEvent(WebView view, String title, String url, String event, String params);

        void onPageDone(WebView view, String pageUrl);
    }

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mUrl;
    private boolean mFirstResume = true;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_push);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        applyColors(intent.getStringExtra("navColor"), intent.getStringExtra("titleColor"));
        setRightViewVisible(false);
        findViewById(R.id.web_error).setVisibility(View.GONE);
        initWebView();
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private void applyColors(String navColor, String titleColor) {
        try {
            if (!TextUtils.isEmpty(navColor)) {
                setTitleBarBackground(new ColorDrawable(Color.parseColor(navColor)));
            }
            TextView title = (TextView) findViewById(R.id.title_text);
            if (title != null && !TextUtils.isEmpty(titleColor)) {
                title.setTextColor(Color.parseColor(titleColor));
            }
        } catch (Exception e) {
            // A malformed color keeps the default bar.
            e.printStackTrace();
        }
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progress);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.addJavascriptInterface(new MallBridge(), "mallBridge");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (creditsListener != null) {
                    creditsListener.onPageDone(view, url);
                }
            }
        });
    }

    /**
     * Calls from the page's script; they arrive off the main thread.
     */
    private class MallBridge {
        @JavascriptInterface
        public void login() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestMallUrl();
                }
            });
        }

        @JavascriptInterface
        public void event(final String event, final String params) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null && mWebView != null) {
                        creditsListener.onPageEvent(mWebView, mWebView.getTitle(), mWebView.getUrl(), event, params);
                    }
                }
            });
        }
    }

    private void requestMallUrl() {
        if (creditsListener != null && mWebView != null) {
            String current = mWebView.getUrl();
            creditsListener.onMallUrlRequest(mWebView, TextUtils.isEmpty(current) ? mUrl : current);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstResume) {
            mFirstResume = false;
        } else if (creditsListener != null && mWebView != null) {
            creditsListener.refreshCredits(mWebView, mWebView.getUrl());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the login screen: the mall url for the signed-in user.
        if (requestCode == DuiBaMallHelper.PASSPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mWebView.loadUrl(data.getStringExtra("url"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.removeJavascriptInterface("mallBridge");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
