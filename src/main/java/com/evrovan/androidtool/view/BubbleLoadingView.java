/*
 * Draws three coloured dots in equal columns, each bouncing along a sine wave driven by one linear
 * ValueAnimator. Each bubble's phase and active window are offset by phaseStep, so the dots move
 * one after another. While a dot heads back toward the centre, a smaller bubble is drawn at the
 * top or bottom of its path, scaled by the dot's offset. The animation starts after the first
 * global layout, stops on detach, resumes on reattach if it was running, and restarts itself after
 * restartDelay while running stays set.
 */
package com.evrovan.androidtool.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.evrovan.androidtool.util.Utils;

/*
 * 气泡蹦动动画效果View
 */
public class BubbleLoadingView extends View {
    private static float dotRadius = 16; // 小圆点的半径
    private static float bubbleRadius = 25;
    /**
     * Fraction of one cycle by which each bubble lags the one before; initDimensions replaces this
     * before the animator range is computed.
     */
    private static float phaseStep = 0.23f;
    private static long animDuration = 1300;
    private static long restartDelay = 100;
    private static int bubbleCount = 3; // 气泡个数

    private Paint paint;
    private ValueAnimator animator;
    private float viewWidth = 0f;
    private float viewHeight = 0f;
    /**
     * Peak offset as a fraction of half the view height, recomputed in resetState from the
     * measured height.
     */
    private float amplitude = 0.8f;

    private int[] bubbleColors = { 0xFF2596FF, 0xFF07D174, 0xFFFFCC00 };
    private float[] offsets = new float[bubbleCount]; // 每个气泡上下偏移的尺寸 -1～1
    private float[] lastOffsets = new float[bubbleCount];
    private float[] targetOffsets = new float[bubbleCount]; // 目标偏移
    private float[] phases = new float[bubbleCount]; // 相位偏移
    private float[] startFractions = new float[bubbleCount]; // 动画开始时间
    private float[] endFractions = new float[bubbleCount]; // 动画结束时间

    private boolean layoutDone = false;
    private boolean running = false;
    private boolean resumeOnAttach = false;

    public BubbleLoadingView(Context context) {
        this(context, null);
    }

    public BubbleLoadingView(Context context,
            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLoadingView(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
        initPaint();
        // The range covers one full cycle for the last bubble: with phaseStep 0.12 and three
        // bubbles it runs from 0 to 1.24.
        setupAnimator(0, 1f + phaseStep * (bubbleCount - 1), animDuration);
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Only the first layout pass resets and starts, because amplitude needs
                        // the measured height, and later layouts must not restart the animation.
                        if (!layoutDone) {
                            resetState();
                            startAnimation();
                            layoutDone = true;
                        }
                    }
                });
    }

    private void initDimensions() {
        dotRadius = Utils.dp2px(getContext(), 4f);
        bubbleRadius = Utils.dp2px(getContext(), 6f);
        phaseStep = 0.12f;
        animDuration = 1300;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(false);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    private void resetState() {
        // Leaves room for the dot with an extra margin: a viewHeight of 100 and a dotRadius of 12
        // give 0.88 - 0.2 = 0.68.
        amplitude = (viewHeight - dotRadius) * 1f / viewHeight - 0.2f;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = 0;
            targetOffsets[i] = 0;
            // Bubble i moves for one full cycle starting at i * phaseStep; bubble 2 gets phase
            // -0.24 and window (0.24, 1.24], so its sine starts from zero just as it begins to
            // move.
            phases[i] = -i * phaseStep;
            startFractions[i] = i * phaseStep;
            endFractions[i] = startFractions[i] + 1f;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saved before stopAnimation clears running, so a view that was animating resumes on the
        // next attach.
        resumeOnAttach = running;
        stopAnimation();
    }

    @TargetApi(11)
    public void startAnimation() {
        // The running flag also blocks a second start while the animator waits out its restart
        // delay, during which isRunning still reports false.
        if ((animator != null) && (!animator.isRunning()) && (!running)) {
            running = true;
            animator.start();
        }
    }

    @TargetApi(11)
    public void stopAnimation() {
        // Cleared first so the end callback fired by cancel and end does not start the loop again.
        running = false;
        if ((animator != null) && (animator.isRunning())) {
            clearAnimation();
            animator.setRepeatCount(0);
            animator.setStartDelay(0L);
            animator.cancel();
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float columnWidth = viewWidth / bubbleCount;
        float centerY = viewHeight / 2f;
        for (int i = 0; i < bubbleCount; ++i) {

            paint.setColor(bubbleColors[i % bubbleColors.length]);
            float centerX = columnWidth * i + columnWidth / 2f;
            // A positive offset raises the dot: with centerY at 50 and an offset of 0.5, it is
            // drawn at y = 25.
            canvas.drawCircle(centerX, centerY * (1 - offsets[i]),
                    dotRadius, paint);
            drawBubble(canvas, columnWidth, i);
        }

    }

    // 绘制一个气泡，根据偏移量的大小调整气泡的尺寸
    private void drawBubble(Canvas canvas, float columnWidth, int i) {
        // A bubble shows only while the dot falls back from the top (offset positive and
        // shrinking) or rises back from the bottom (negative and growing). It is drawn at that end
        // of the path, with a radius scaled by the offset's size.
        if ((offsets[i] > 0) && (lastOffsets[i] > offsets[i])) {
            float centerX = columnWidth * i + columnWidth / 2f;
            float centerY = viewHeight / 2f * (1 - amplitude);
            canvas.drawCircle(centerX, centerY, bubbleRadius * offsets[i],
                    paint);
        } else if ((offsets[i] < 0) && (lastOffsets[i] < offsets[i])) {
            float centerX = columnWidth * i + columnWidth / 2f;
            float centerY = viewHeight / 2f * (1 + amplitude);
            canvas.drawCircle(centerX, centerY, bubbleRadius * (-offsets[i]),
                    paint);
        }
    }

    @TargetApi(11)
    private void setupAnimator(float startValue, float endValue, long duration) {
        // 动画
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());

        // 动画进度更新
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame keeps the previous offsets for drawBubble, then works out every
                // bubble's sine with its own phase. Outside its active window a bubble's offset is
                // zero, so it waits at the centre.
                float value = (Float) animation.getAnimatedValue();
                for (int i = 0; i < bubbleCount; ++i) {
                    lastOffsets[i] = offsets[i];
                    targetOffsets[i] = (float) Math.sin(value * 2f * Math.PI
                            + phases[i] * 2f * Math.PI) * amplitude;
                    offsets[i] = (value > startFractions[i])
                            && (value <= endFractions[i]) ? targetOffsets[i]
                            : 0;
                }
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // While running, the animation plays again from the start after restartDelay
                // milliseconds, leaving a short pause between rounds.
                if (running) {
                    animation.setStartDelay(restartDelay);
                    animation.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }
        });
    }
}
