package com.evrovan.androidtool.view.multi;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.view.AppStateButton;

/** The app of a hollow card: icon, name and download button; a tap opens its details. */
public class HollowDownloadItemView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private AppStateButton downloadButton;
    private AppEntry appEntry;

    public HollowDownloadItemView(Context context) {
        this(context, null);
    }

    public HollowDownloadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_app_item, this);
        iconView = (ImageView) findViewById(R.id.app_icon);
        nameView = (TextView) findViewById(R.id.app_name);
        findViewById(R.id.app_info).setVisibility(GONE);
        downloadButton = (AppStateButton) findViewById(R.id.app_btn);
        downloadButton.setAnimateViewId(R.id.app_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appEntry == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), AppDetailsActivity.class);
                intent.putExtra("app_entry", appEntry);
                intent.putExtra("refer_page", appEntry.curPage);
                getContext().startActivity(intent);
            }
        });
    }

    public void setAppEntry(AppEntry entry) {
        appEntry = entry;
        if (entry == null) {
            return;
        }
        IconLoader.loadIcon(getContext(), iconView, entry.icon, entry.gifIcon);
        nameView.setText(entry.name);
        downloadButton.setAppEntry(entry);
    }
}
