package com.evrovan.androidtool.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** Three coloured dots circling the centre while something loads. */
public class LoadingBall extends View {
    static final int[] COLORS = {0xFF2596FF, 0xFF07D174, 0xFFFFCC00};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public LoadingBall(Context context) {
        this(context, null);
    }

    public LoadingBall(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startLoading() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** The same as startLoading. */
    public void startAnimation() {
        startLoading();
    }

    /** The same as stopLoading. */
    public void stopAnimation() {
        stopLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDots(canvas, paint, getWidth(), getHeight(), angle, 1f, 1f);
    }

    /** Draws the dots on a circle around the centre; spread 1 puts them at the outer ring. */
    static void drawDots(Canvas canvas, Paint paint, int width, int height, float rotation, float scale, float spread) {
        float size = Math.min(width, height) / 2f;
        float dotRadius = size / 4f * scale;
        float ring = (size - size / 4f) * spread * scale;
        float cx = width / 2f, cy = height / 2f;
        for (int i = 0; i < COLORS.length; i++) {
            double a = Math.toRadians(rotation + i * 360f / COLORS.length);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx + (float) (ring * Math.cos(a)), cy + (float) (ring * Math.sin(a)), dotRadius, paint);
        }
    }
}
