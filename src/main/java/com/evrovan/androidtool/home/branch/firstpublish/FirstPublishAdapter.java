package com.evrovan.androidtool.home.branch.firstpublish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;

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
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = text(16, 0xFF333333);
            view.setPadding(dp(15), dp(14), dp(15), dp(6));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        view.setText(groups.get(groupPosition).getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RowHolder holder = convertView == null ? null : (RowHolder) convertView.getTag();
        if (holder == null) {
            holder = createRow();
        }
        FirstPublishApp app = (FirstPublishApp) getChild(groupPosition, childPosition);
        final AppEntry entry = app.getAppEntry();
        entry.curPage = CUR_PAGE;
        entry.prePage = prePage;
        IconLoader.loadIcon(context, holder.icon, entry.icon, entry.gifIcon);
        holder.name.setText(entry.name);
        String count = Utils.formatDownloadCount(context, entry.downloadCount);
        holder.info.setText(TextUtils.isEmpty(entry.size) ? count : count + "  " + entry.size);
        holder.button.bindEntry(entry, holder.progress);
        holder.root.setOnClickListener(new View.OnClickListener() {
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
        return holder.root;
    }

    private RowHolder createRow() {
        RowHolder holder = new RowHolder();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(15), dp(10), dp(15), dp(10));
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        holder.icon = new ImageView(context);
        row.addView(holder.icon, new LinearLayout.LayoutParams(dp(52), dp(52)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsLp.leftMargin = dp(10);
        textsLp.rightMargin = dp(10);
        row.addView(texts, textsLp);
        holder.name = text(15, 0xFF333333);
        texts.addView(holder.name);
        holder.info = text(12, 0xFF999999);
        texts.addView(holder.info);
        holder.progress = new DownloadProgressView(context);
        holder.progress.setOpposite(holder.info);
        texts.addView(holder.progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.button = new AppStateButton(context);
        holder.button.setPadding(dp(14), dp(6), dp(14), dp(6));
        holder.button.setFocusable(false);
        row.addView(holder.button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.root = row;
        row.setTag(holder);
        return holder;
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private int dp(int value) {
        return Utils.dp2px(context, value);
    }

    private static class RowHolder {
        View root;
        ImageView icon;
        TextView name;
        TextView info;
        DownloadProgressView progress;
        AppStateButton button;
    }
}
