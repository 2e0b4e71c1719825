package com.evrovan.androidtool.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.home.branch.sublist.AppListAdapter;
import com.evrovan.androidtool.model.AppEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of apps handed over by the caller, with no request of its own. Extras: "data" (an
 * ArrayList of AppEntry), "title" and "refer_page".
 */
public class OfflineAppListActivity extends BaseActivity {

    public static final String TAG = "OfflineAppListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String referPage = getIntent().getStringExtra("refer_page");
        List<AppEntry> entries = new ArrayList<AppEntry>();
        Serializable data = getIntent().getSerializableExtra("data");
        if (data instanceof List) {
            for (Object item : (List<?>) data) {
                if (item instanceof AppEntry) {
                    entries.add((AppEntry) item);
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        AppListAdapter adapter = new AppListAdapter(this, listView, TAG, referPage);
        listView.setAdapter(adapter);
        adapter.setData(entries);
        if (entries.isEmpty()) {
            TextView emptyView = (TextView) findViewById(R.id.empty_view);
            emptyView.setText(R.string.offline_app_list_empty);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
