package com.evrovan.androidtool.voiceassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.search.MultiSearchResultActivity;
import com.evrovan.androidtool.util.Utils;

/** A row of a menu answer; style 1 is a main option, higher styles a smaller secondary one. */
public class MenuItemView extends LinearLayout {

    private final TextView nameView;
    private MenuBean bean;

    public MenuItemView(Context context, int style, boolean isLast) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        boolean main = style <= 1;
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, main ? 15 : 13);
        nameView.setTextColor(main ? 0xFF333333 : 0xFF666666);
        int pad = Utils.dp2px(context, 10);
        nameView.setPadding(pad, pad, pad, pad);
        addView(nameView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The last option closes the menu without a divider under it.
        if (!isLast) {
            View divider = new View(context);
            divider.setBackgroundColor(0xFFEEEEEE);
            addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    public void setData(MenuBean bean) {
        this.bean = bean;
        nameView.setText(bean == null ? null : bean.name);
    }

    private void search() {
        if (bean == null) {
            return;
        }
        String keyword = TextUtils.isEmpty(bean.keyword) ? bean.name : bean.keyword;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, MultiSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
