package com.evrovan.androidtool.home.branch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.TopicDetailsActivity;
import com.evrovan.androidtool.home.PinnedTabViewCommon;
import com.evrovan.androidtool.model.TopicResponse;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * List of topics; a tap opens the topic. Extras: the title under PinnedTabViewCommon.TITLE_KEY and
 * "extra_from".
 */
public class TopicListActivity extends BaseActivity {

    private static final String TOPIC_LIST_PATH = "android/topic/list.html";

    /**
     * Gson shape of the topic list answer.
     */
    public static class TopicList {
        public List<TopicResponse.TopicInfo> list;
    }

    private final List<TopicResponse.TopicInfo> mTopics = new ArrayList<TopicResponse.TopicInfo>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;
    private View mProgress;
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        String title = getIntent().getStringExtra(PinnedTabViewCommon.TITLE_KEY);
        setTitle(TextUtils.isEmpty(title) ? "专题" : title);
        mFrom = getIntent().getStringExtra("extra_from");
        ListView listView = (ListView) findViewById(R.id.list_view);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mProgress = findViewById(R.id.loading_progress);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicResponse.TopicInfo topic = mTopics.get(position);
                Intent intent = new Intent(TopicListActivity.this, TopicDetailsActivity.class);
                intent.putExtra("topic_id", topic.topicId);
                intent.putExtra("topic_name", topic.name);
                intent.putExtra("refer_page", TextUtils.isEmpty(mFrom) ? "topiclist" : mFrom);
                startActivity(intent);
            }
        });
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
        NetworkRequest.get(AppConstants.baseUrl + TOPIC_LIST_PATH, TopicList.class,
                new Response.Listener<TopicList>() {
                    @Override
                    public void onResponse(TopicList response) {
                        showTopics(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError("加载失败，点击重试");
                    }
                }, false);
    }

    private void showTopics(TopicList response) {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mTopics.clear();
        mAdapter.clear();
        if (response != null && response.list != null) {
            for (TopicResponse.TopicInfo topic : response.list) {
                if (topic != null) {
                    mTopics.add(topic);
                    mAdapter.add(topic.name);
                }
            }
        }
        if (mTopics.isEmpty()) {
            showError("暂时没有专题");
        }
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
