package com.evrovan.androidtool.voiceassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.home.DownloadProgressView;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;

/** An app row in an assistant answer: icon, name, size and download button; a tap opens its details. */
public class VoiceAppItemView extends LinearLayout {

    private final String source;
    private final ImageView iconView;
    private final TextView nameView;
    private final TextView infoView;
    private final DownloadProgressView progressView;
    private final AppStateButton button;
    private AppEntry entry;

    public VoiceAppItemView(Context context, String source) {
        super(context);
        this.source = source;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Utils.dp2px(context, 8);
        setPadding(0, pad, 0, pad);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        iconView = new ImageView(context);
        int iconSize = Utils.dp2px(context, 44);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        LayoutParams textsLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        textsLp.leftMargin = pad;
        textsLp.rightMargin = pad;
        addView(texts, textsLp);
        nameView = text(context, 14, 0xFF333333);
        texts.addView(nameView);
        infoView = text(context, 12, 0xFF999999);
        texts.addView(infoView);
        progressView = new DownloadProgressView(context);
        progressView.setOpposite(infoView);
        texts.addView(progressView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button = new AppStateButton(context);
        button.setFocusable(false);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails();
            }
        });
    }

    public void setData(AppEntityBean bean) {
        if (bean == null) {
            return;
        }
        entry = bean.getAppEntry();
        entry.curPage = source;
        entry.prePage = source;
        IconLoader.loadIcon(getContext(), iconView, entry.icon, entry.gifIcon);
        nameView.setText(entry.name);
        String count = Utils.formatDownloadCount(getContext(), entry.downloadCount);
        infoView.setText(TextUtils.isEmpty(entry.size) ? count : count + "  " + entry.size);
        button.bindEntry(entry, progressView);
    }

    private void openDetails() {
        if (entry == null) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra("app_entry", entry);
        intent.putExtra("refer_page", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }
}
