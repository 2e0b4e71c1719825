package com.evrovan.androidtool.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.clean.CleanSizeFormatter;
import com.evrovan.androidtool.clean.ReportHeaderView;
import com.evrovan.androidtool.event.DeviceActivateEvent;

/** Clean report header showing how much was cleaned, with an optional device-admin entry. */
public class CleanReportView extends LinearLayout implements ReportHeaderView {

    protected final TextView mTitle;
    protected final TextView mDesc;
    private final TextView mAdminEntry;

    public CleanReportView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_blue);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.layout_clean_report_header, this, true);
        mTitle = (TextView) findViewById(R.id.clean_report_header_title);
        mDesc = (TextView) findViewById(R.id.clean_report_header_desc);
        mAdminEntry = (TextView) findViewById(R.id.clean_report_header_admin);
        mTitle.setText(R.string.clean_info_title_clean_finished_content);
    }

    @Override
    public void setData(int type, long cleanedSize, long processSize) {
        Context context = getContext();
        if (type == 1) {
            mTitle.setText(context.getString(R.string.clean_report_apk_deleted,
                    CleanSizeFormatter.formatText(context, cleanedSize)));
            mDesc.setVisibility(View.GONE);
        } else {
            mTitle.setText(context.getString(R.string.clean_report_cleaned,
                    CleanSizeFormatter.formatText(context, cleanedSize)));
            mDesc.setText(context.getString(R.string.clean_report_detail,
                    CleanSizeFormatter.formatText(context, cleanedSize - processSize),
                    CleanSizeFormatter.formatText(context, processSize)));
            mDesc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setAdminEntry(boolean activated, View.OnClickListener listener) {
        if (activated) {
            mAdminEntry.setVisibility(View.GONE);
            mAdminEntry.setOnClickListener(null);
        } else {
            mAdminEntry.setOnClickListener(listener);
            mAdminEntry.setVisibility(View.VISIBLE);
        }
    }

    /** Admin rights were granted: the entry is no longer needed. */
    public void onEventMainThread(DeviceActivateEvent event) {
        setAdminEntry(true, null);
    }
}
