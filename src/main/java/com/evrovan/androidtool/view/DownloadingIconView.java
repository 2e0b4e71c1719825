package com.evrovan.androidtool.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Download-manager icon that animates while downloads run. */
public class DownloadingIconView extends ImageView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction = -1f;

    public DownloadingIconView(Context context) {
        this(context, null);
    }

    public DownloadingIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(0xFF2596FF);
    }

    public void startDownloadingAnim() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopDownloadingAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        fraction = -1f;
        invalidate();
    }

    /** Stops the animation and drops its listener; called when the host is destroyed. */
    public void release() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
        }
        stopDownloadingAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction < 0) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        float barWidth = w / 5;
        float barHeight = h / 8;
        float left = (w - barWidth) / 2;
        // The bar falls from the middle of the icon to its bottom edge.
        float top = h / 2 + (h / 2 - barHeight) * fraction;
        canvas.drawRect(left, top, left + barWidth, top + barHeight, barPaint);
    }
}
