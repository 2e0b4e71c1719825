package com.evrovan.androidtool.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.view.AppStateButton;

import java.util.Set;

/** One hot-search app on the search page: icon, name and download button. */
public class HotSearchItemView extends LinearLayout {

    private static final String REFER_PAGE = "search_hot";

    private final Set<String> bidAppIds;
    private final ImageView icon;
    private final TextView name;
    private final AppStateButton button;
    private AppEntry entry;

    public HotSearchItemView(Context context, Set<String> bidAppIds) {
        super(context);
        this.bidAppIds = bidAppIds;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;

        icon = new ImageView(context);
        addView(icon, new LayoutParams((int) (48 * density), (int) (48 * density)));

        name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(0xFF333333);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        name.setMaxWidth((int) (64 * density));
        LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLp.topMargin = (int) (6 * density);
        addView(name, nameLp);

        button = new AppStateButton(context);
        button.setTextSize(12);
        int padH = (int) (10 * density);
        int padV = (int) (4 * density);
        button.setPadding(padH, padV, padH, padV);
        LayoutParams buttonLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLp.topMargin = (int) (6 * density);
        addView(button, buttonLp);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), AppDetailsActivity.class);
                intent.putExtra("app_entry", entry);
                intent.putExtra("refer_page", REFER_PAGE);
                getContext().startActivity(intent);
            }
        });
    }

    public void setData(AppEntry entry) {
        this.entry = entry;
        if (entry == null) {
            return;
        }
        if ("1".equals(entry.bid) && bidAppIds != null && !TextUtils.isEmpty(entry.appid)) {
            bidAppIds.add(entry.appid);
        }
        IconLoader.loadIcon(getContext(), icon, entry.icon, entry.gifIcon);
        name.setText(entry.name);
        button.setAppEntry(entry);
    }

    /** Re-reads the app's install and download state, e.g. after a package change. */
    public void refresh() {
        button.refreshState();
    }
}
