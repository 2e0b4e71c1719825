package com.evrovan.androidtool.view.observablescrollview;

/** Receives scroll and touch events from a Scrollable view. */
public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     current vertical scroll in pixels
     * @param firstScroll true for the first scroll event after the finger went down
     * @param dragging    true while the finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
