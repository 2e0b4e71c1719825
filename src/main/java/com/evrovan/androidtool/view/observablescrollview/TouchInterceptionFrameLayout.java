package com.evrovan.androidtool.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** FrameLayout that asks a listener on each touch whether it should take the gesture away from its children, and then reports the taken gesture's moves relative to where the finger went down. */
public class TouchInterceptionFrameLayout extends FrameLayout {

    public interface TouchInterceptionListener {
        /**
         * @param moving false for the down event, true for moves
         * @param diffX  horizontal distance from the down point
         * @param diffY  vertical distance from the down point, positive when dragged down
         */
        boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY);

        void onDownMotionEvent(MotionEvent ev);

        void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY);

        void onUpOrCancelMotionEvent(MotionEvent ev);
    }

    private TouchInterceptionListener listener;
    private float downX;
    private float downY;
    private boolean intercepting;

    public TouchInterceptionFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollInterceptionListener(TouchInterceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                listener.onDownMotionEvent(ev);
                intercepting = listener.shouldInterceptTouchEvent(ev, false, 0, 0);
                return intercepting;
            case MotionEvent.ACTION_MOVE:
                intercepting = listener.shouldInterceptTouchEvent(ev, true, ev.getX() - downX, ev.getY() - downY);
                return intercepting;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches this layout means no child took it; the gesture is handled
                // here from its start.
                downX = ev.getX();
                downY = ev.getY();
                intercepting = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    listener.onMoveMotionEvent(ev, ev.getX() - downX, ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (intercepting) {
                    listener.onUpOrCancelMotionEvent(ev);
                }
                intercepting = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
