package com.evrovan.androidtool.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.model.HotwordListEntity.HotwordItem;

/** One row of two hot words on the search page. */
public class CacheInfo extends LinearLayout {

    private final Handler handler;
    private final int type;
    private final TextView leftView;
    private final TextView rightView;

    public CacheInfo(Context context, Handler handler, int type) {
        super(context);
        this.handler = handler;
        this.type = type;
        setOrientation(HORIZONTAL);
        leftView = createWordView(context);
        rightView = createWordView(context);
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public int getType() {
        return type;
    }

    private TextView createWordView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public void setItems(HotwordItem left, HotwordItem right) {
        bind(leftView, left);
        bind(rightView, right);
    }

    private void bind(TextView view, final HotwordItem item) {
        if (item == null || TextUtils.isEmpty(item.word)) {
            view.setText("");
            view.setOnClickListener(null);
            return;
        }
        view.setText(item.word);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage(SearchActivity.MSG_COMMIT, item.word);
                Bundle data = new Bundle();
                data.putInt(SearchActivity.BUNDLE_KEY_SEARCH_APP_ACTION, SearchActivity.SEARCH_APP_ACTION_HOT_WORD);
                if (!TextUtils.isEmpty(item.appid)) {
                    data.putString(SearchActivity.BUNDLE_KEY_SEARCH_APP_ID, item.appid);
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }
}
