package com.evrovan.androidtool.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager inside another pager that keeps the touch while it can still page in the drag direction. */
public class NestingViewPager extends ViewPager {

    private float downX;

    public NestingViewPager(Context context) {
        super(context);
    }

    public NestingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag to the right shows the previous page, a drag to the left the next one.
                int direction = dx > 0 ? -1 : 1;
                if (dx != 0) {
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(direction));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
