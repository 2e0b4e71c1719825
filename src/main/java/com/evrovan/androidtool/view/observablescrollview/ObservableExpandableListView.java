package com.evrovan.androidtool.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/** ExpandableListView that reports its vertical scroll position and touch phases to ObservableScrollViewCallbacks. */
public class ObservableExpandableListView extends ExpandableListView implements Scrollable {

    private final ListScrollTracker tracker = new ListScrollTracker(this);

    public ObservableExpandableListView(Context context) {
        super(context);
        init();
    }

    public ObservableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(tracker.scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps its own listener for scroll tracking and forwards to this one.
        tracker.setOuterScrollListener(l);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        tracker.setScrollViewCallbacks(callbacks);
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        tracker.setTouchInterceptionViewGroup(viewGroup);
    }

    public int getCurrentScrollY() {
        return tracker.getCurrentScrollY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        tracker.onInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !tracker.onTouchEvent(ev) && super.onTouchEvent(ev);
    }
}
