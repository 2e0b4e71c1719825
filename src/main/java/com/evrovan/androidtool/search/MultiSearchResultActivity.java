package com.evrovan.androidtool.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.branch.sublist.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;

import java.net.URLEncoder;
import java.util.List;

/**
 * Search results: the apps the server finds for the "keyword" extra ("search_type" picks apps or
 * videos), listed with their download buttons; the app of the "appid" extra (a picked
 * suggestion's app) leads. A failed search can be retried by a tap.
 */
public class MultiSearchResultActivity extends BaseActivity {

    public static final String TAG = "MultiSearchResultActivity";

    /** The server's answer: the apps found. */
    public static class SearchResultDoc {
        public List<AppEntry> apps;
    }

    private String keyword;
    private int searchType;
    private String appId;
    private AppListAdapter adapter;
    private TextView emptyView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        keyword = getIntent().getStringExtra(SearchActivity.BUNDLE_KEY_KEYWORD);
        searchType = getIntent().getIntExtra(SearchActivity.BUNDLE_KEY_TYPE, SearchActivity.SEARCH_TYPE_APP);
        appId = getIntent().getStringExtra(SearchActivity.BUNDLE_KEY_APPID);
        if (!TextUtils.isEmpty(keyword)) {
            setTitle(keyword);
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new AppListAdapter(this, listView, TAG, getIntent().getStringExtra("from"));
        listView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.loading_progress);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        search();
    }

    private void search() {
        if (TextUtils.isEmpty(keyword)) {
            showMessage(R.string.offline_app_list_empty);
            return;
        }
        String url;
        try {
            url = AppConstants.baseUrl + "search/apps?type=" + searchType + "&keyword=" + URLEncoder.encode(keyword, "utf-8")
                    + (TextUtils.isEmpty(appId) ? "" : "&appid=" + URLEncoder.encode(appId, "utf-8"));
        } catch (Exception e) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        NetworkRequest.get(url, SearchResultDoc.class, new Response.Listener<SearchResultDoc>() {
            @Override
            public void onResponse(SearchResultDoc doc) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (doc == null || doc.apps == null || doc.apps.isEmpty()) {
                    adapter.clear();
                    showMessage(R.string.offline_app_list_empty);
                } else {
                    adapter.setData(doc.apps);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                showMessage(R.string.main_error);
            }
        });
    }

    private void showMessage(int resId) {
        emptyView.setText(resId);
        emptyView.setVisibility(View.VISIBLE);
    }
}
