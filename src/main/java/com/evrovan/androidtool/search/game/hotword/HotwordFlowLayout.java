package com.evrovan.androidtool.search.game.hotword;

import android.content.Context;
import android.util.AttributeSet;

import com.evrovan.androidtool.view.FlowLayout;

/** Lays the hot words of a group out in wrapping lines. */
public class HotwordFlowLayout extends FlowLayout {

    public HotwordFlowLayout(Context context) {
        super(context);
    }

    public HotwordFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotwordFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
