package com.evrovan.androidtool.view.voice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** Round button image with a soft ring that pulses behind it while the view is shown, to draw the eye to it. */
public class FlickerView extends ImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public FlickerView(Context context) {
        this(context, null);
    }

    public FlickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setColor(0xFF2596FF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlicker();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            startFlicker();
        } else {
            stopFlicker();
        }
    }

    private void startFlicker() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopFlicker() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float maxRadius = Math.min(cx, cy);
            // The ring grows from 70% to the full radius while fading out.
            float radius = maxRadius * (0.7f + 0.3f * phase) - ringPaint.getStrokeWidth();
            ringPaint.setAlpha((int) (255 * (1f - phase)));
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
        super.onDraw(canvas);
    }
}
