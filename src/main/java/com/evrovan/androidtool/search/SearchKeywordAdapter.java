package com.evrovan.androidtool.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.model.RemoteKeywordDoc.TopApp;
import com.evrovan.androidtool.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

/** Search suggestions: matching history keywords first, then the server's keywords, top apps shown as apps. */
public class SearchKeywordAdapter extends BaseAdapter {

    private static final int TYPE_HISTORY = 0;
    private static final int TYPE_KEYWORD = 1;
    private static final int TYPE_APP = 2;
    private static final int HIGHLIGHT_COLOR = 0xFF2596FF;

    /** History keywords shown above the suggestions; the list's click index skips them. */
    public List<String> historyItems = new ArrayList<>();

    private final Context context;
    private final int searchType;
    private final float density;
    private final List<String> keywords = new ArrayList<>();
    private final List<String> appIds = new ArrayList<>();
    private final List<TopApp> topApps = new ArrayList<>();
    private String input = "";
    private Handler handler;

    public SearchKeywordAdapter(Context context, int searchType, String from) {
        this.context = context;
        this.searchType = searchType;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setRemoteData(List<String> keywords, List<String> appIds, List<TopApp> topAppList, String input) {
        this.keywords.clear();
        this.appIds.clear();
        this.topApps.clear();
        if (keywords != null) {
            this.keywords.addAll(keywords);
        }
        if (appIds != null) {
            this.appIds.addAll(appIds);
        }
        if (topAppList != null) {
            this.topApps.addAll(topAppList);
        }
        this.input = input == null ? "" : input;
        List<String> history = TextUtils.isEmpty(this.input) ? null : AccountInfo.getInstance().getHistory(this.input);
        historyItems = history == null ? new ArrayList<String>() : new ArrayList<>(history);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return historyItems.size() + keywords.size();
    }

    /** The server keyword at index, counted without the history rows. */
    @Override
    public Object getItem(int index) {
        return index >= 0 && index < keywords.size() ? keywords.get(index) : null;
    }

    /** The app id sent with the server keyword at index, or an empty string. */
    public String getAppId(int index) {
        if (index >= 0 && index < appIds.size() && appIds.get(index) != null) {
            return appIds.get(index);
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < historyItems.size()) {
            return TYPE_HISTORY;
        }
        return findTopApp(position - historyItems.size()) != null ? TYPE_APP : TYPE_KEYWORD;
    }

    private TopApp findTopApp(int index) {
        if (searchType != SearchActivity.SEARCH_TYPE_APP) {
            return null;
        }
        String appId = getAppId(index);
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        for (TopApp app : topApps) {
            if (app != null && appId.equals(app.appid)) {
                return app;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        RowHolder holder = convertView == null ? null : (RowHolder) convertView.getTag();
        if (holder == null) {
            holder = createRow();
        }
        holder.icon.setVisibility(type == TYPE_APP ? View.VISIBLE : View.GONE);
        holder.extra.setVisibility(type == TYPE_APP ? View.VISIBLE : View.GONE);
        if (type == TYPE_HISTORY) {
            final String keyword = historyItems.get(position);
            holder.text.setText(highlight(keyword));
            holder.text.setTextColor(0xFF999999);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postCommit(keyword, null);
                }
            });
        } else {
            final int index = position - historyItems.size();
            final String keyword = (String) getItem(index);
            holder.text.setTextColor(0xFF333333);
            if (type == TYPE_APP) {
                final TopApp app = findTopApp(index);
                holder.text.setText(highlight(TextUtils.isEmpty(app.name) ? keyword : app.name));
                holder.extra.setText(app.size);
                IconLoader.loadIcon(context, holder.icon, app.icon, (String) null);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        data.putInt(SearchActivity.BUNDLE_KEY_SEARCH_APP_ACTION, SearchActivity.SEARCH_APP_ACTION_SUGGESTION);
                        data.putString(SearchActivity.BUNDLE_KEY_SEARCH_APP_ID, app.appid);
                        data.putParcelable(SearchActivity.BUNDLE_KEY_SUGGESTION_APP, app);
                        postCommit(keyword, data);
                    }
                });
            } else {
                holder.text.setText(highlight(keyword));
                // No own listener: the list's item click commits plain keywords.
                holder.root.setOnClickListener(null);
                holder.root.setClickable(false);
            }
        }
        return holder.root;
    }

    private void postCommit(String query, Bundle data) {
        if (handler == null || TextUtils.isEmpty(query)) {
            return;
        }
        Message msg = handler.obtainMessage(SearchActivity.MSG_COMMIT, query);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    /** Colours the first occurrence of the typed text within text. */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(input)) {
            return text;
        }
        int start = text.toLowerCase().indexOf(input.toLowerCase());
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + input.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private RowHolder createRow() {
        RowHolder holder = new RowHolder();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setMinimumHeight(dp(48));
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        holder.icon = new ImageView(context);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(36), dp(36));
        iconLp.rightMargin = dp(10);
        row.addView(holder.icon, iconLp);

        holder.text = new TextView(context);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.text.setSingleLine(true);
        holder.text.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        holder.extra = new TextView(context);
        holder.extra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.extra.setTextColor(0xFF999999);
        row.addView(holder.extra, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.root = row;
        row.setTag(holder);
        return holder;
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    private static class RowHolder {
        View root;
        ImageView icon;
        TextView text;
        TextView extra;
    }
}
