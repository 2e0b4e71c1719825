package com.evrovan.androidtool.home.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppItemEntity;
import com.evrovan.androidtool.view.AppRow;

import java.util.ArrayList;
import java.util.List;

/** Essential list adapter: one group per EssentialItemEntity (its title), one child row per app. */
public class EssentialAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final String pageKey;
    private final String source;
    private final List<EssentialItemEntity> groups = new ArrayList<EssentialItemEntity>();

    public EssentialAdapter(Context context, String pageKey, String source) {
        this.context = context;
        this.pageKey = pageKey;
        this.source = source;
    }

    /** Appends a loaded page of groups after those already shown; null groups are dropped. */
    public void setData(EssentialData data) {
        if (data != null) {
            for (EssentialItemEntity item : data) {
                if (item != null) {
                    groups.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return groups.size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<AppItemEntity> apps = groups.get(groupPosition).apps;
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).apps.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return AppRow.title(context, convertView, groups.get(groupPosition).title);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppRow row = AppRow.from(context, convertView);
        final AppItemEntity entry = (AppItemEntity) getChild(groupPosition, childPosition);
        entry.curPage = pageKey;
        entry.prePage = TextUtils.isEmpty(source) ? "default" : source;
        row.bind(context, entry, true);
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("app_entry", entry);
                intent.putExtra("refer_page", pageKey);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        return row.root;
    }
}
