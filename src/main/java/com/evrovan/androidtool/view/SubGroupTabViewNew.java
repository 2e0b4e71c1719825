package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.interfaces.OnTabSelectedListener;

/**
 * Row of equal-width text tabs. Tapping another tab selects it; tapping the current one reports a
 * click.
 */
public class SubGroupTabViewNew extends LinearLayout {

    private OnTabSelectedListener listener;
    private int currentItem = -1;

    public SubGroupTabViewNew(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SubGroupTabViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        currentItem = -1;
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(getResources().getColor(R.color.text_normal));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabTapped(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    public void setOnGroupTabSelectListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.color_blue : R.color.text_normal));
        }
    }

    private void onTabTapped(int index) {
        if (index == currentItem) {
            if (listener != null) {
                listener.onTabClicked(index);
            }
            return;
        }
        setCurrentItem(index);
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }
}
