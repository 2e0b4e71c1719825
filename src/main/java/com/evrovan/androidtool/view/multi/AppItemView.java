package com.evrovan.androidtool.view.multi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;

/**
 * One app cell of a card: icon, name, an info line and a download button. A tap opens the app's
 * details.
 */
public class AppItemView extends LinearLayout {

    /** Style of the cells in a horizontally scrolling list; they get a fixed width. */
    private static final int STYLE_HOR_LIST = 6;

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView infoView;
    private final AppStateButton downloadButton;
    private String curPage;
    private AppEntry appEntry;

    /**
     * style: 4 first-publish card, 5 rank card, 6 horizontal game list. curPage is the page name
     * given to the bound app for download and click reports.
     */
    public AppItemView(Context context, int style, String curPage) {
        super(context);
        this.curPage = curPage;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_app_item, this);
        iconView = (ImageView) findViewById(R.id.app_icon);
        nameView = (TextView) findViewById(R.id.app_name);
        infoView = (TextView) findViewById(R.id.app_info);
        downloadButton = (AppStateButton) findViewById(R.id.app_btn);
        downloadButton.setAnimateViewId(R.id.app_icon);
        if (style == STYLE_HOR_LIST) {
            int padding = Utils.dp2px(6);
            setPadding(padding, 0, padding, 0);
            setLayoutParams(new ViewGroup.LayoutParams(Utils.dp2px(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appEntry == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), AppDetailsActivity.class);
                intent.putExtra("app_entry", appEntry);
                intent.putExtra("refer_page", AppItemView.this.curPage);
                getContext().startActivity(intent);
                PingbackHelper.sendClick(appEntry.appid, AppItemView.this);
            }
        });
    }

    /** Shows the app; info is the second line (e.g. its size), hidden when empty. */
    public void bindApp(AppEntityBean app, String info) {
        appEntry = app.getAppEntry();
        appEntry.curPage = curPage;
        IconLoader.loadIcon(getContext(), iconView, app.icon, app.gifIcon);
        nameView.setText(app.name);
        infoView.setText(info);
        infoView.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
        downloadButton.setAppEntry(appEntry);
        PingbackHelper.attachButton(this, downloadButton);
    }

    public void setCurPage(String curPage) {
        this.curPage = curPage;
        if (appEntry != null) {
            appEntry.curPage = curPage;
        }
    }
}
