/*
 * Button that fades to half opacity while a finger is down and returns to its starting opacity on
 * release or cancel, or when the finger moves beyond the touch slop outside its bounds. The
 * starting opacity is captured once in the constructor. Every event still goes to the superclass
 * afterwards, so click handling is unchanged, and a disabled button never changes opacity.
 */
package com.evrovan.androidtool.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evrovan.androidtool.R;

public class PressAlphaButton extends AppCompatButton {
    private int touchSlop;
    private float normalAlpha;

    public PressAlphaButton(Context context) {
        this(context, null);
    }

    public PressAlphaButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PressAlphaButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PressedEffect);
        typedArray.recycle();
        // Extra margin, in pixels, around the bounds before a move counts as leaving the button.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A missing background is replaced with a transparent color, so the button always has one.
        if (getBackground() == null) this.setBackgroundColor(Color.TRANSPARENT);
        // Captured once; alpha set by callers after construction is not picked up, and release
        // restores this value.
        normalAlpha = getAlpha();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    this.setAlpha(0.5f);
                }
                break;

                // A move inside the slop area keeps the dim; outside it, control falls through to
                // restore the normal alpha, and moving back in does not dim the button again.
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
        }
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
