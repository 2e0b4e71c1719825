package com.evrovan.androidtool.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.RunningDownloadEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.Utils;

/**
 * Theme page of one app: the "page_url" web page above a bar for "app_entry" with its download
 * button.
 */
public class SingleAppDetailsActivity extends BaseActivity {

    private AppEntry mEntry;
    private WebView mWebView;
    private Button mDownloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_app_details);
        Bundle extras = getIntent().getExtras();
        Object entry = extras != null ? extras.get("app_entry") : null;
        if (entry instanceof AppEntry) {
            mEntry = (AppEntry) entry;
            mEntry.prePage = extras.getString("refer_page");
            mEntry.curPage = "single_app_theme";
        }
        String pageUrl = extras != null ? extras.getString("page_url") : null;
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(pageUrl)) {
            mWebView.loadUrl(pageUrl);
        }
        mDownloadButton = (Button) findViewById(R.id.details_download);
        if (mEntry != null) {
            setTitle(mEntry.name);
            ((TextView) findViewById(R.id.details_name)).setText(mEntry.name);
            if (!TextUtils.isEmpty(mEntry.icon)) {
                Glide.with(this).load(mEntry.icon).into((ImageView) findViewById(R.id.details_icon));
            }
            mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadClicked();
                }
            });
            refreshButton();
        } else {
            mDownloadButton.setVisibility(View.GONE);
        }
    }

    private boolean isInstalled() {
        return !TextUtils.isEmpty(mEntry.packagename) && LocalPackageManager.getInstance().isInstalled(mEntry.packagename);
    }

    private void refreshButton() {
        if (mEntry == null) {
            return;
        }
        if (isInstalled()) {
            mDownloadButton.setText("打开");
        } else if (DownloadManager.getInstance().queryDownload(mEntry) != null) {
            mDownloadButton.setText("查看下载");
        } else {
            mDownloadButton.setText("下载");
        }
    }

    private void onDownloadClicked() {
        if (isInstalled()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(mEntry.packagename);
            if (launch != null) {
                startActivity(launch);
            }
        } else if (DownloadManager.getInstance().queryDownload(mEntry) != null) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else {
            DownloadManager.getInstance().add(mEntry, null);
            Utils.showToast(this, "正在下载" + mEntry.name + "...");
            refreshButton();
        }
    }

    @Override
    public void onEventMainThread(RunningDownloadEvent event) {
        super.onEventMainThread(event);
        refreshButton();
    }

    @Override
    public void onEventMainThread(PackageAddEvent event) {
        super.onEventMainThread(event);
        refreshButton();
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
