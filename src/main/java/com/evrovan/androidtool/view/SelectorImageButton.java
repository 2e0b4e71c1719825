package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** ImageButton that dims its image while pressed. */
public class SelectorImageButton extends ImageButton {

    private static final float PRESSED_ALPHA = 0.5f;

    public SelectorImageButton(Context context) {
        super(context);
    }

    public SelectorImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() && isEnabled() ? (int) (255 * PRESSED_ALPHA) : 255);
    }
}
