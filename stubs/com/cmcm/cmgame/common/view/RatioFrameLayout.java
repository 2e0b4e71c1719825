// Stand-in for the mini-game SDK: frame whose height follows its width by a ratio.
package com.cmcm.cmgame.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** With a ratio (width / height) above 0, the height is the measured width divided by it. */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width / ratio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
