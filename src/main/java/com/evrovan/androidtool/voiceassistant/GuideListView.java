package com.evrovan.androidtool.voiceassistant;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.view.FlowLayout;

/** One guide group: its title, its example requests as tags, and a divider unless it is the last. */
public class GuideListView extends LinearLayout {
    private TextView titleView;
    private FlowLayout tagLayout;
    private View divider;

    public GuideListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(8);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(getResources().getColor(R.color.text_dark));
        titleView.setPadding(0, pad, 0, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tagLayout = new FlowLayout(context);
        addView(tagLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.topMargin = pad;
        addView(divider, lp);
    }

    public void setData(GuideGroupEntity.GuideGroup group, boolean last) {
        titleView.setText(group.title);
        tagLayout.removeAllViews();
        if (group.items != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (String item : group.items) {
                TextView tag = (TextView) inflater.inflate(R.layout.item_voice_guide_textview, tagLayout, false);
                tag.setText(item);
                tagLayout.addView(tag);
            }
        }
        divider.setVisibility(last ? GONE : VISIBLE);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
