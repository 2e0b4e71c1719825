package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView that dims while pressed. */
public class SelectorTextView extends TextView {

    private static final float PRESSED_ALPHA = 0.5f;

    public SelectorTextView(Context context) {
        super(context);
    }

    public SelectorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() && isEnabled() ? PRESSED_ALPHA : 1f);
    }
}
