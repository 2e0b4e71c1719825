package com.evrovan.androidtool.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.account.AccountInfo;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.account.DataRequest;
import com.evrovan.androidtool.account.PersonalCenterFragment;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.home.branch.sublist.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.PersonalCenterEntity;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps that earn coins when downloaded and installed, from the personal-center data.
 */
public class DownloadTaskActivity extends BaseActivity {

    /** Downloads started here carry this page, so the personal center still counts them. */
    public static final String CUR_PAGE = "pc_download_task";

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_FROM_HOME = "is_from_home";

    private AppListAdapter mAdapter;
    private TextView mEmptyView;
    private View mProgress;
    private String mPrePage;

    public static void intent2DownloadTaskActivity(Activity activity, String from, boolean isFromHome) {
        Intent intent = new Intent(activity, DownloadTaskActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_FROM_HOME, isFromHome);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        setTitle("下载赚金币");
        receiveCountUpdate(true);
        mPrePage = getIntent().getStringExtra(EXTRA_FROM);
        ListView listView = (ListView) findViewById(R.id.list_view);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mProgress = findViewById(R.id.loading_progress);
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        // One header row: AppListAdapter takes one off the clicked position for it.
        listView.addHeaderView(header, null, false);
        mAdapter = new AppListAdapter(this, listView, CUR_PAGE, mPrePage);
        listView.setAdapter(mAdapter);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request();
            }
        });
        request();
    }

    private void request() {
        mEmptyView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        AccountInfo info = AccountManager.INSTANCE.getUser();
        DataRequest request = new DataRequest(AppConstants.personalCenterDataUrl + PBManager.getInstance().getRequestAppendStr(),
                new Response.Listener<PersonalCenterEntity>() {
                    @Override
                    public void onResponse(PersonalCenterEntity response) {
                        showApps(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError("加载失败，点击重试");
                    }
                }, info != null ? info.sgid : "");
        request.setTag(this);
        NetworkRequest.getRequestQueue().add(request);
    }

    private void showApps(PersonalCenterEntity response) {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        List<AppEntry> entries = new ArrayList<AppEntry>();
        if (response != null && response.status == 1 && response.data != null && response.data.apps != null) {
            for (PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app
                    : PersonalCenterFragment.filterAndSort(response.data.apps)) {
                entries.add(toAppEntry(app));
            }
        }
        if (entries.isEmpty()) {
            showError("暂时没有可做的任务");
        } else {
            mAdapter.setData(entries);
        }
    }

    private AppEntry toAppEntry(PersonalCenterEntity.PersonalCenterData.PersonalCenterApp app) {
        AppEntry entry = new AppEntry();
        entry.appid = app.appid;
        entry.appmd5 = app.appmd5;
        entry.description = "+" + app.coins + "金币  " + (app.description == null ? "" : app.description);
        entry.downloadCount = app.downloadCount;
        entry.downloadurl = app.downloadUrl;
        entry.icon = app.icon;
        entry.name = app.name;
        entry.packagename = app.packageName;
        entry.score = app.score;
        entry.size = app.size;
        entry.version = app.version;
        entry.versioncode = app.versionCode;
        entry.prePage = mPrePage;
        entry.curPage = CUR_PAGE;
        return entry;
    }

    private void showError(String text) {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mEmptyView.setText(text);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (NetworkRequest.getRequestQueue() != null) {
            NetworkRequest.getRequestQueue().cancelAll(this);
        }
        super.onDestroy();
    }
}
