package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView that dims its image while pressed. */
public class SelectorImageView extends ImageView {

    private static final float PRESSED_ALPHA = 0.5f;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() && isEnabled() ? (int) (255 * PRESSED_ALPHA) : 255);
    }
}
