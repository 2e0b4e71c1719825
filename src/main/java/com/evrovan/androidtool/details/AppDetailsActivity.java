package com.evrovan.androidtool.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.RunningDownloadEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * App details: shows the "app_entry" it is given, or loads the app named by "app_id", with a
 * download/open button. "auto_download" starts the download once the app is known.
 */
public class AppDetailsActivity extends BaseActivity {

    private static final String CUR_PAGE = "detail";

    /**
     * Gson shape of the details answer.
     */
    public static class DetailsData {
        public AppEntry data;
    }

    private AppEntry mEntry;
    private String mAppId;
    private String mReferPage;
    private boolean mAutoDownload;

    private ImageView mIconView;
    private TextView mNameView;
    private TextView mInfoView;
    private TextView mDescView;
    private TextView mStatusView;
    private Button mDownloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        setTitle("应用详情");
        receiveCountUpdate(true);
        mIconView = (ImageView) findViewById(R.id.details_icon);
        mNameView = (TextView) findViewById(R.id.details_name);
        mInfoView = (TextView) findViewById(R.id.details_info);
        mDescView = (TextView) findViewById(R.id.details_description);
        mStatusView = (TextView) findViewById(R.id.details_status);
        mDownloadButton = (Button) findViewById(R.id.details_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
        mStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEntry == null) {
                    requestDetails();
                }
            }
        });
        readIntent(getIntent());
        if (mEntry != null) {
            showEntry();
        } else if (!TextUtils.isEmpty(mAppId)) {
            requestDetails();
        } else {
            showStatus("没有找到这个应用");
        }
    }

    private void readIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object entry = extras.get("app_entry");
        if (entry instanceof AppEntry) {
            mEntry = (AppEntry) entry;
        }
        // app_id arrives as int, long or string depending on the caller.
        Object id = extras.get("app_id");
        if (id != null && !"0".equals(String.valueOf(id))) {
            mAppId = String.valueOf(id);
        } else if (mEntry != null) {
            mAppId = mEntry.appid;
        }
        mReferPage = extras.getString("refer_page");
        mAutoDownload = extras.getBoolean("auto_download", false);
        if (mEntry != null) {
            mEntry.prePage = mReferPage;
            mEntry.curPage = CUR_PAGE;
        }
    }

    private void requestDetails() {
        showStatus("正在加载...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", mAppId);
        NetworkRequest.get(Utils.getUrl(AppConstants.URL_APP_DETAIL, params), DetailsData.class,
                new Response.Listener<DetailsData>() {
                    @Override
                    public void onResponse(DetailsData response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response != null && response.data != null && !TextUtils.isEmpty(response.data.name)) {
                            mEntry = response.data;
                            mEntry.prePage = mReferPage;
                            mEntry.curPage = CUR_PAGE;
                            showEntry();
                        } else {
                            showStatus("没有找到这个应用");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing()) {
                            showStatus("加载失败，点击重试");
                        }
                    }
                }, false);
    }

    private void showStatus(String text) {
        mStatusView.setText(text);
        mStatusView.setVisibility(View.VISIBLE);
    }

    private void showEntry() {
        mStatusView.setVisibility(View.GONE);
        mNameView.setText(mEntry.name);
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(mEntry.version)) {
            info.append("版本 ").append(mEntry.version);
        }
        if (!TextUtils.isEmpty(mEntry.size)) {
            if (info.length() > 0) {
                info.append("  ");
            }
            info.append(mEntry.size);
        }
        mInfoView.setText(info.toString());
        mDescView.setText(mEntry.description);
        if (!TextUtils.isEmpty(mEntry.icon)) {
            Glide.with(this).load(mEntry.icon).into(mIconView);
        }
        refreshButton();
        if (mAutoDownload) {
            mAutoDownload = false;
            if (!isInstalled() && DownloadManager.getInstance().queryDownload(mEntry) == null) {
                DownloadManager.getInstance().add(mEntry, null);
                refreshButton();
            }
        }
    }

    private boolean isInstalled() {
        return mEntry != null && !TextUtils.isEmpty(mEntry.packagename)
                && LocalPackageManager.getInstance().isInstalled(mEntry.packagename);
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
        if (mEntry == null) {
            return;
        }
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
}
