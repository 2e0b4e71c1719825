package com.evrovan.androidtool.view.multi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.classic.pingback.PingbackHelper;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.Utils;

/**
 * One danmu of a rank card's marquee: the app name and its download count on a rounded pill. A
 * tap opens the app's details.
 */
public class DanmuItemView extends TextView {

    /** Pill colours of the four marquee lines. */
    private static final int[] LINE_COLORS = {0x99FF6F00, 0x993EA6FF, 0x992DBE60, 0x99FF4D4F};

    private final String curPage;
    private AppEntry appEntry;

    /** line is the marquee row (0 to 3) the item scrolls on; it picks the pill colour. */
    public DanmuItemView(Context context, int line, String curPage) {
        super(context);
        this.curPage = curPage;
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        int h = Utils.dp2px(8);
        setPadding(h, 0, h, 0);
        GradientDrawable pill = new GradientDrawable();
        pill.setCornerRadius(Utils.dp2px(10));
        pill.setColor(LINE_COLORS[Math.abs(line) % LINE_COLORS.length]);
        setBackgroundDrawable(pill);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appEntry == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), AppDetailsActivity.class);
                intent.putExtra("app_entry", appEntry);
                intent.putExtra("refer_page", DanmuItemView.this.curPage);
                getContext().startActivity(intent);
                PingbackHelper.sendClick(appEntry.appid, DanmuItemView.this);
            }
        });
    }

    /** downloadCount is the already formatted download count shown after the name. */
    public void bindData(BaseItemBean app, String downloadCount) {
        appEntry = app.getAppEntry();
        appEntry.curPage = curPage;
        setText(TextUtils.isEmpty(downloadCount) ? app.name : app.name + "  " + downloadCount);
    }
}
