package com.evrovan.androidtool.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** Suggestion list that tells a listener whenever the user touches it. */
public class SearchKeywordListView extends ListView {

    public interface KeywordListener {
        void onListTouchListener();
    }

    private KeywordListener listener;

    public SearchKeywordListView(Context context) {
        super(context);
    }

    public SearchKeywordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchKeywordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(KeywordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onListTouchListener();
        }
        return super.dispatchTouchEvent(ev);
    }
}
