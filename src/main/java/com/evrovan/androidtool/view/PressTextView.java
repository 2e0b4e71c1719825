package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView used as a button; it dims while pressed. */
public class PressTextView extends TextView {

    private static final float PRESSED_ALPHA = 0.6f;

    public PressTextView(Context context) {
        super(context);
    }

    public PressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
