/*
 * ImageView that fades to half opacity while a finger is down and returns to its starting opacity
 * on release or cancel, or when the finger moves beyond the touch slop outside its bounds. Unlike
 * the button variants, it reacts whether or not it is enabled, and it redraws after every touch
 * event. Events are still passed to the superclass afterwards.
 */
package com.evrovan.androidtool.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class PressImageView extends ImageView {
    private int touchSlop;
    private float normalAlpha;

    public PressImageView(Context context) {
        this(context, null);
    }

    public PressImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PressImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A missing background is replaced with a transparent color, so the view always has one.
        if (getBackground() == null) this.setBackgroundColor(Color.TRANSPARENT);
        // Captured once at construction; release always restores this value.
        normalAlpha = getAlpha();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.setAlpha(0.5f);
            }
            break;

            // Inside the slop area the dim stays; outside it, control falls through to restore the
            // alpha, and moving back in does not dim the view again.
            case MotionEvent.ACTION_MOVE: {
                if (isInside(event.getX(), event.getY(), touchSlop)) {
                    break;
                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.setAlpha(normalAlpha);
            }
            break;
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * For a 100px-wide view with a slop of 8, x counts as inside from -8 up to, but not including,
     * 108.
     */
    private boolean isInside(float x, float y, float touchSlop) {
        return x >= -touchSlop && y >= -touchSlop && x < getRight() - getLeft() + touchSlop
                && y < getBottom() - getTop() + touchSlop;
    }
}
