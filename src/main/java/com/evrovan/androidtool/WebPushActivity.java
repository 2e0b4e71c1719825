package com.evrovan.androidtool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.androidtool.util.NetworkUtil;

/**
 * Shows the web page passed under "url", titled by "title" or else by the page's own title.
 * "enable_right" false hides the download entry; "is_unlock" lets the page show over the lock
 * screen.
 */
public class WebPushActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mErrorView;
    private String mUrl;
    private boolean mHasTitle;
    private boolean mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_unlock", false)) {
            showWhenLocked();
        }
        setContentView(R.layout.activity_web_push);
        mUrl = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        mHasTitle = !TextUtils.isEmpty(title);
        if (mHasTitle) {
            setTitle(title);
        }
        boolean enableRight = intent.getBooleanExtra("enable_right", true);
        setRightViewVisible(enableRight);
        receiveCountUpdate(enableRight);
        initWebView();
        loadPage();
    }

    private void showWhenLocked() {
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progress);
        mErrorView = (TextView) findViewById(R.id.web_error);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!mHasTitle && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // Other schemes belong to whatever app handles them.
                openOutside(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mErrorView.setVisibility(mError ? View.VISIBLE : View.GONE);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                openOutside(url);
            }
        });
    }

    private void loadPage() {
        if (TextUtils.isEmpty(mUrl)) {
            mErrorView.setText("页面地址无效");
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }
        if (!NetworkUtil.isOnline(this)) {
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }
        mErrorView.setVisibility(View.GONE);
        mWebView.loadUrl(mUrl);
    }

    private void openOutside(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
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
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
