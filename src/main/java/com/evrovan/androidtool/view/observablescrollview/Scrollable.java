package com.evrovan.androidtool.view.observablescrollview;

import android.view.ViewGroup;

/** A scrolling view that reports its scroll to ObservableScrollViewCallbacks. */
public interface Scrollable {

    void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks);

    /**
     * Sets the ancestor that may take over the touch stream while this view is being dragged.
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
