package com.evrovan.androidtool.view.observablescrollview;

import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/** The scroll and touch tracking that ObservableListView and ObservableExpandableListView share. */
final class ListScrollTracker {

    private final ListView list;
    private ObservableScrollViewCallbacks callbacks;
    private ViewGroup interceptionGroup;
    private OnScrollListener outerScrollListener;
    /** Last measured height of each adapter position that has been on screen. */
    private final SparseIntArray childHeights = new SparseIntArray();
    private int scrollY;
    private int prevScrollY;
    private boolean firstScroll;
    private boolean dragging;
    private boolean intercepted;
    private float prevMoveY;
    private boolean hasPrevMove;
    private ScrollState scrollState = ScrollState.STOP;

    final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            if (outerScrollListener != null) {
                outerScrollListener.onScrollStateChanged(view, state);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (outerScrollListener != null) {
                outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            dispatchScrollChanged();
        }
    };

    ListScrollTracker(ListView list) {
        this.list = list;
    }

    void setOuterScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        interceptionGroup = viewGroup;
    }

    int getCurrentScrollY() {
        return scrollY;
    }

    void onInterceptTouchEvent(MotionEvent ev) {
        if (callbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = true;
            dragging = true;
            callbacks.onDownMotionEvent();
        }
    }

    /** True when the interception group has taken the gesture, so the list must not handle it. */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hasPrevMove = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                intercepted = false;
                dragging = false;
                hasPrevMove = false;
                if (callbacks != null) {
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float diffY = hasPrevMove ? ev.getY() - prevMoveY : 0;
                prevMoveY = ev.getY();
                hasPrevMove = true;
                if (interceptionGroup != null && scrollY - diffY <= 0) {
                    if (intercepted) {
                        return true;
                    }
                    if (offerToInterceptionGroup(ev)) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Gives the interception group a look at this move in its own coordinates. When it wants the
     * gesture, it gets a fresh down event and the rest of the stream.
     */
    private boolean offerToInterceptionGroup(MotionEvent ev) {
        final ViewGroup parent = interceptionGroup;
        float offsetX = 0;
        float offsetY = 0;
        View v = list;
        while (v != null && v != parent) {
            offsetX += v.getLeft() - v.getScrollX();
            offsetY += v.getTop() - v.getScrollY();
            if (!(v.getParent() instanceof View)) {
                break;
            }
            v = (View) v.getParent();
        }
        final MotionEvent event = MotionEvent.obtainNoHistory(ev);
        event.offsetLocation(offsetX, offsetY);
        if (parent.onInterceptTouchEvent(event)) {
            intercepted = true;
            event.setAction(MotionEvent.ACTION_DOWN);
            list.post(new Runnable() {
                @Override
                public void run() {
                    parent.dispatchTouchEvent(event);
                    event.recycle();
                }
            });
            return true;
        }
        event.recycle();
        return false;
    }

    private void dispatchScrollChanged() {
        int count = list.getChildCount();
        if (count == 0) {
            return;
        }
        int first = list.getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            childHeights.put(first + i, list.getChildAt(i).getHeight());
        }
        // Rows above the screen that were never measured count with the first row's height.
        int fallback = list.getChildAt(0).getHeight();
        int above = 0;
        for (int p = 0; p < first; p++) {
            above += childHeights.get(p, fallback) + list.getDividerHeight();
        }
        scrollY = above - list.getChildAt(0).getTop() + list.getPaddingTop();
        if (scrollY > prevScrollY) {
            scrollState = ScrollState.UP;
        } else if (scrollY < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = scrollY;
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
            firstScroll = false;
        }
    }
}
