package com.evrovan.androidtool.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;

/**
 * One app in a list, built in code: icon, name, downloads and size, description, the download
 * progress and the download button. The adapters that show apps share it.
 */
public final class AppRow {

    public final View root;
    private final ImageView icon;
    private final TextView name;
    private final TextView info;
    private final TextView desc;
    private final DownloadProgressView progress;
    private final AppStateButton button;

    /** The row kept in convertView's tag, else a new one. */
    public static AppRow from(Context context, View convertView) {
        Object tag = convertView == null ? null : convertView.getTag();
        return tag instanceof AppRow ? (AppRow) tag : new AppRow(context);
    }

    private AppRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(context, 15), dp(context, 10), dp(context, 15), dp(context, 10));
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(dp(context, 52), dp(context, 52)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsLp.leftMargin = dp(context, 10);
        textsLp.rightMargin = dp(context, 10);
        row.addView(texts, textsLp);
        name = text(context, 15, 0xFF333333);
        texts.addView(name);
        info = text(context, 12, 0xFF999999);
        texts.addView(info);
        desc = text(context, 12, 0xFF999999);
        texts.addView(desc);
        progress = new DownloadProgressView(context);
        texts.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        button = new AppStateButton(context);
        button.setPadding(dp(context, 14), dp(context, 6), dp(context, 14), dp(context, 6));
        button.setFocusable(false);
        row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root = row;
        row.setTag(this);
    }

    /**
     * Shows the entry and binds its button. Without the description, the progress bar takes the
     * place of the downloads line while it runs.
     */
    public AppStateButton bind(Context context, AppEntry entry, boolean withDescription) {
        IconLoader.loadIcon(context, icon, entry.icon, entry.gifIcon);
        name.setText(entry.name);
        String count = Utils.formatDownloadCount(context, entry.downloadCount);
        info.setText(TextUtils.isEmpty(entry.size) ? count : count + "  " + entry.size);
        String text = withDescription ? (TextUtils.isEmpty(entry.description) ? entry.desc : entry.description) : null;
        desc.setText(text);
        desc.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        progress.setOpposite(withDescription ? desc : info);
        button.bindEntry(entry, progress);
        return button;
    }

    /** A section title above a group of app rows: the one kept in convertView, else a new one. */
    public static TextView title(Context context, View convertView, CharSequence title) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = text(context, 16, 0xFF333333);
            view.setPadding(dp(context, 15), dp(context, 14), dp(context, 15), dp(context, 6));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        view.setText(title);
        return view;
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private static int dp(Context context, int value) {
        return Utils.dp2px(context, value);
    }
}
