package com.evrovan.androidtool.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;

import java.util.List;

/** App list adapter for lists with or without header views. */
public class AppListAdapter extends com.evrovan.androidtool.home.branch.sublist.AppListAdapter {

    private final Context context;
    private final String curPage;

    public AppListAdapter(Context context, ListView listView, String curPage) {
        super(context, listView, curPage);
        this.context = context;
        this.curPage = curPage;
    }

    public AppListAdapter(Context context, ListView listView, int id, String curPage) {
        super(context, listView, id, curPage);
        this.context = context;
        this.curPage = curPage;
    }

    /** Starts the adapter empty, with no rows and no recorded app ids. */
    public void init() {
        clear();
        getAppIdSet().clear();
    }

    /** Appends entries after the current rows. */
    public void addData(List<? extends AppEntry> list) {
        appendData(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headers = parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0;
        AppEntry entry = getEntry(position - headers);
        if (entry == null) {
            return;
        }
        Intent i = new Intent(context, AppDetailsActivity.class);
        i.putExtra("app_entry", entry);
        i.putExtra("refer_page", curPage);
        context.startActivity(i);
    }
}
