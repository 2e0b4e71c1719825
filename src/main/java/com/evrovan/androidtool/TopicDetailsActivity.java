package com.evrovan.androidtool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.home.branch.sublist.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.TopicResponse;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A topic: its description and the apps of all its groups. Extras: "topic_id", "topic_name",
 * "refer_page".
 */
public class TopicDetailsActivity extends BaseActivity {

    private static final String TOPIC_DETAIL_PATH = "android/topic/detail.html";

    private long mTopicId;
    private ListView mListView;
    private TextView mHeaderView;
    private TextView mEmptyView;
    private View mProgress;
    private AppListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        mTopicId = getIntent().getLongExtra("topic_id", 0);
        String name = getIntent().getStringExtra("topic_name");
        setTitle(TextUtils.isEmpty(name) ? "专题" : name);
        receiveCountUpdate(true);
        mListView = (ListView) findViewById(R.id.list_view);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mProgress = findViewById(R.id.loading_progress);
        mHeaderView = new TextView(this);
        int padding = dp2px(16);
        mHeaderView.setPadding(padding, padding, padding, padding);
        mHeaderView.setTextColor(0xff666666);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // One header row: AppListAdapter takes one off the clicked position for it.
        mListView.addHeaderView(mHeaderView, null, false);
        mAdapter = new AppListAdapter(this, mListView, "topic_" + mTopicId, getIntent().getStringExtra("refer_page"));
        mListView.setAdapter(mAdapter);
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
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic_id", String.valueOf(mTopicId));
        NetworkRequest.get(Utils.getUrl(AppConstants.baseUrl + TOPIC_DETAIL_PATH, params), TopicResponse.class,
                new Response.Listener<TopicResponse>() {
                    @Override
                    public void onResponse(TopicResponse response) {
                        showTopic(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError("加载失败，点击重试");
                    }
                }, false);
    }

    private void showTopic(TopicResponse response) {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        List<AppEntry> apps = new ArrayList<AppEntry>();
        if (response != null && response.list != null) {
            for (TopicResponse.TopicAppGroup group : response.list) {
                if (group != null && group.list != null) {
                    apps.addAll(group.list);
                }
            }
        }
        if (response != null && response.info != null) {
            if (!TextUtils.isEmpty(response.info.name)) {
                setTitle(response.info.name);
            }
            mHeaderView.setText(response.info.description);
        }
        if (apps.isEmpty()) {
            showError("这个专题暂时没有内容");
            return;
        }
        mAdapter.setData(apps);
    }

    private void showError(String text) {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mEmptyView.setText(text);
        mEmptyView.setVisibility(View.VISIBLE);
    }
}
