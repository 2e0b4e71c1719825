package com.evrovan.androidtool.home.branch.firstpublish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.view.AppRow;

import java.util.ArrayList;
import java.util.List;

/** First-publish list adapter: one group per FirstPublishGroup (its title), one child row per app. */
public class FirstPublishAdapter extends BaseExpandableListAdapter {

    private static final String CUR_PAGE = "first_publish";

    private final Context context;
    private final String prePage;
    private final List<FirstPublishGroup> groups = new ArrayList<FirstPublishGroup>();

    public FirstPublishAdapter(Context context, String prePage) {
        this.context = context;
        this.prePage = prePage;
    }

    /** Appends a loaded page of groups; null groups are dropped. The caller refreshes the list. */
    public void addGroups(List<FirstPublishGroup> list) {
        if (list == null) {
            return;
        }
        for (FirstPublishGroup group : list) {
            if (group != null) {
                groups.add(group);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getApps().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getApps().get(childPosition);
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
        return AppRow.title(context, convertView, groups.get(groupPosition).getTitle());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AppRow row = AppRow.from(context, convertView);
        FirstPublishApp app = (FirstPublishApp) getChild(groupPosition, childPosition);
        final AppEntry entry = app.getAppEntry();
        entry.curPage = CUR_PAGE;
        entry.prePage = prePage;
        row.bind(context, entry, false);
        row.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("app_entry", entry);
                intent.putExtra("refer_page", CUR_PAGE);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        return row.root;
    }
}
