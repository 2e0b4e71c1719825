/*
 * Button that tints its background with a press color while a finger is down and removes the tint
 * on release or cancel, or when the finger moves beyond the touch slop outside its bounds. The
 * press color comes from the PressedEffect attributes. Every event still goes to the superclass
 * afterwards, so click handling is unchanged, and a disabled button is never tinted.
 */
package com.evrovan.androidtool.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evrovan.androidtool.R;

public class PressEffectButton extends AppCompatButton {
    private int pressColor;
    private int touchSlop;

    public PressEffectButton(Context context) {
        this(context, null);
    }

    public PressEffectButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PressEffectButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PressedEffect);
        // Falls back to Integer.MAX_VALUE, used directly as the filter color, when the attribute
        // is absent.
        pressColor = typedArray.getColor(0, Integer.MAX_VALUE);
        typedArray.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A transparent fallback guarantees that getBackground() in onTouchEvent returns a
        // drawable.
        if (getBackground() == null) this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // mutate gives this view its own copy of the drawable state, so the tint does
                    // not spread to other views sharing the same drawable; SRC_ATOP paints the
                    // color only over the drawable's opaque pixels.
                    getBackground().mutate().setColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP);
                }
                break;

                // Inside the slop area the tint stays; outside it, control falls through to clear
                // the tint, and moving back in does not tint the background again.
                case MotionEvent.ACTION_MOVE: {
                    if (isInside(event.getX(), event.getY(), touchSlop)) {
                        break;
                    }
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    getBackground().clearColorFilter();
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
