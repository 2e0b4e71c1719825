/*
 * Hosts a WebView that loads the page URL passed in the starting intent, with a LoadingView
 * overlay that reflects load state. The WebViewClient callbacks set the shared flags mWebLoading,
 * mWebLoadingFinish and mError, and onLoadWebFinished reads them to either show the error view or
 * hide the overlay. Each URL passed to shouldOverrideUrlLoading goes through getPromoteApp. Links
 * ending in ".apk" are kept out of the WebView and instead launch the installed app or start the
 * download or install path, then close the screen. The intent extras must be read before
 * initViews, because initViews loads mUrl.
 */
package com.evrovan.androidtool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppInstallChecker;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.LoadingView;

/**
 * Shows the page passed under URL_KEY. Links ending in ".apk" never load in the WebView; each
 * starts the open, download or install flow and closes this screen.
 */
public class PromoteWebBrowserActivity extends BaseActivity {
    public static final String TAG = "PromoteWebBrowserActivity";
    public static final String IF_SHOW_BAR = "if_show_title_bar";
    /**
     * Intent extra keys. URL_KEY gives the page to load, and NAME_KEY and FROM_TYPE fill mName and
     * mType in getIntentValues.
     */
    public static final String URL_KEY = "url_key";
    public static final String NAME_KEY = "NAME_key";
    public static final String FROM_TYPE = "from_type";

    private WebView mWebView;
    private LoadingView mLoadingView;
    private String mUrl, mName;
    private int mType = 0;
    private boolean isDownloadLaunch = false;
    /**
     * Set by onReceivedError or by a reload attempted while offline, and cleared when a new load
     * starts; onLoadWebFinished uses it to pick the error view.
     */
    private boolean mError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_web_browser);
        getIntentValues();
        initViews();
    }

    /**
     * Missing extras leave mUrl and mName null and mType 0; with no URL, initViews starts no page
     * load.
     */
    public void getIntentValues() {
        Intent mIntent = getIntent();
        mUrl = mIntent.getStringExtra(URL_KEY);
        mName = mIntent.getStringExtra(NAME_KEY);
        mType = mIntent.getIntExtra(FROM_TYPE, 0);
    }

    public void initViews() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); // 支持插件
        // Below API 21 this setting is not applied, so the WebView's default mixed-content
        // handling stays in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // An empty title, or one starting with "http", is replaced by a fixed label so
                // that a bare URL is not shown as the screen title.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    setTitle(title);
                } else {
                    setTitle("返回");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only the first start after a finished load resets state and shows the overlay.
                // Further starts during the same load, such as redirects, leave mError as it is.
                if (mWebLoadingFinish) {
                    mError = false;
                    mWebLoading = true;
                    mWebLoadingFinish = false;
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL. So ".apk" links are
                // handled only by getPromoteApp, which also closes the screen, while getPromoteApp
                // ignores every other URL and the WebView loads it normally.
                getPromoteApp(url);
                return !TextUtils.isEmpty(url) && url.endsWith(".apk");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding, and the page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Any exception from reading the title is ignored and the current title is kept.
                try {
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                        setTitle(title);
                    }
                } catch (Exception e) {}

                // Marks the load as done so the next onPageStarted resets state. mError is left
                // untouched, so an error reported during this load still shows the error view.
                mWebLoadingFinish = true;
                mWebLoading = false;
                onLoadWebFinished();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mError = true;
                mWebLoading = false;
                onLoadWebFinished();
            }

        });
        // With an empty or null URL nothing loads, and the overlay stays hidden because no
        // onPageStarted fires.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }

        mLoadingView = (LoadingView) findViewById(R.id.web_browser_loading);
        mLoadingView.setVisibility(View.GONE);
        mLoadingView.setBackgroundColor(Color.WHITE);
        mLoadingView.setReloadDataListener(new LoadingView.ReloadDataListener() {
            @Override
            public void onReloadData() {
                // When online, the retry reloads the original URL through the normal callbacks.
                // When offline, the error view is shown again without touching the WebView.
                if (NetworkUtil.isOnline(PromoteWebBrowserActivity.this)) {
                    mWebView.loadUrl(mUrl);
                } else {
                    mError = true;
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setError(R.string.main_loading_data_error);
                }
            }
        });
    }

    /**
     * An ".apk" link names the package by its file name. If the package is installed, launch it. If not, open the download list. With no download record, add a
     * download and show a toast. With a record in status 110, install from its file, and retry the
     * download if that install returns false. Any other status gets no action or toast.
     */
    private void getPromoteApp(String downloadurl) {
        if (!TextUtils.isEmpty(downloadurl) && downloadurl.endsWith(".apk")) {
            isDownloadLaunch = true;
            if (isDownloadLaunch) {
                AppEntry entry = new AppEntry();
                entry.externalType = 3;
                entry.name = "搜狗借钱";
                entry.packagename = Uri.parse(downloadurl).getLastPathSegment().replace(".apk", "");
                entry.downloadurl = downloadurl;

                if (AppInstallChecker.isInstalled(this, entry.packagename)) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(entry.packagename);
                    // getLaunchIntentForPackage returns null for a package with no launcher entry,
                    // and in that case nothing is started.
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    // The download list opens before the record is checked, so it appears whether
                    // a download is added, an install is tried, or nothing happens.
                    startActivity(new Intent(this, DownloadActivity.class));
                    DownloadManager.DownloadTask info = DownloadManager.getInstance().queryDownload(entry);
                    if (info == null || 110 != info.status) {
                        if (info == null) {
                            DownloadManager.getInstance().add(entry, null);
                            Utils.showToast(PromoteWebBrowserActivity.this, "正在下载" + entry.name + "...", Toast.LENGTH_SHORT);
                        }
                    } else {
                        if (!SetupHelper.getInstance().installDownloaded(entry, info.filePath, true, 0)) {
                            DownloadManager.getInstance().retry(entry, null);
                            Utils.showToast(PromoteWebBrowserActivity.this, "正在下载" + entry.name + "...", Toast.LENGTH_SHORT);
                        }
                    }
                }
                // Every ".apk" link closes the screen after its action, whichever branch ran.
                finish();
            }
        }
    }

    /**
     * mWebLoading is true from the resetting onPageStarted until the matching finish or error.
     */
    private boolean mWebLoading = false;
    /**
     * Starts true so that the very first onPageStarted enters its reset branch and shows the
     * overlay.
     */
    private boolean mWebLoadingFinish = true;

    /**
     * Acts only when no load is in progress. An error keeps the overlay visible in its error
     * state; otherwise the overlay is hidden.
     */
    private void onLoadWebFinished() {
        if (!mWebLoading) {
            if (mError) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setError(R.string.main_loading_data_error);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen instead of stepping back through WebView history, and super still
        // receives the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
