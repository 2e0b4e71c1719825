package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** Image loaded from a URL that dims while pressed. */
public class SelectorNetWorkImageView extends NetworkImageView {

    private static final float PRESSED_ALPHA = 0.5f;

    public SelectorNetWorkImageView(Context context) {
        super(context);
    }

    public SelectorNetWorkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorNetWorkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setImageAlpha(isPressed() && isEnabled() ? (int) (255 * PRESSED_ALPHA) : 255);
    }
}
