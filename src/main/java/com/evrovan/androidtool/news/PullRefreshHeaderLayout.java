/*
 * Draws a pull-to-refresh header whose own height follows the finger and then animates into a
 * refreshing or closed position. A parent passes drag distances to setDiffY, which resizes the
 * view and spins and scales the pull ball. On release the header either collapses, or animates to
 * refreshHeight while the ball morphs, then calls the RefreshListener and starts the looping
 * loading ball. The int state gates later calls: settleHeight only moves the header in
 * STATE_NORMAL or STATE_RELEASED, and onRefreshSettled only acts while refreshing. All height
 * animations share one ValueAnimator, and each new one cancels the previous.
 */
package com.evrovan.androidtool.news;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.loading.LoadingBall;
import com.evrovan.androidtool.view.loading.PullLoadingBall;

public class PullRefreshHeaderLayout extends FrameLayout {
    private LoadingBall loadingBall;
    private View headerContainer;
    private PullLoadingBall pullLoadingBall;
    /**
     * Single animator shared by release, animateHeight and showLoading; each of them cancels the
     * running one before starting, so two animations never write the layout params at once.
     */
    private ValueAnimator animator;

    private RefreshListener listener;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_RELEASED = 3;

    /**
     * Starts at STATE_NORMAL; setState stores any value without checks.
     */
    private int state;
    /**
     * Pixel heights set in initView from 100dp and 75dp; release compares against refreshHeight,
     * and the ball morph runs only between the two.
     */
    public int maxHeight, refreshHeight;

    public PullRefreshHeaderLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PullRefreshHeaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        maxHeight = Utils.dp2px(context, 100);
        refreshHeight = Utils.dp2px(context, 75);
        // The header resizes itself, so headerContainer and getLayoutParams both refer to this
        // view's own params.
        headerContainer = this;
        // inflate attaches the layout to this view, so findViewById below finds the two balls; the
        // casts fail if those ids are other view types.
        inflate(context, R.layout.pull_refresh_header, this);
        loadingBall = (LoadingBall) findViewById(R.id.loading_ball);
        pullLoadingBall = (PullLoadingBall) findViewById(R.id.pull_loading_ball);
        state = STATE_NORMAL;
    }

    /**
     * Called during a drag with the distance in pixels. With refreshHeight 150, diffY 75 gives
     * rotate 180 and scale 0.5, and any diffY above 150 gives rotate 0 and scale 1.
     */
    public void setDiffY(float diffY) {
        // Requires the view to already have layout params, that is, to be attached to a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) diffY;
        headerContainer.setLayoutParams(layoutParams);

        pullLoadingBall.setVisibility(VISIBLE);
        loadingBall.setVisibility(GONE);
        float rotate = 0.f;
        float scaleRatio = 1;
        if (diffY <= refreshHeight) {
            rotate = 360 * diffY / refreshHeight;
            scaleRatio = diffY / refreshHeight;
        }

        pullLoadingBall.setViewRotation(rotate);
        pullLoadingBall.setViewScale(scaleRatio);
    }

    public void release() {
        // Uses the height from the last layout pass; below refreshHeight the header closes to 0,
        // otherwise it starts refreshing.
        if (getLayoutHeight() < refreshHeight) {
            state = STATE_NORMAL;
            settleHeight(0);
        } else {
            state = STATE_REFRESHING;
            if (animator != null) {
                animator.cancel();
            }
            animator = new ValueAnimator();
            animator.setIntValues(getLayoutHeight(), refreshHeight);

            // Duration in milliseconds equals the pixels to travel, e.g. 300px down to 225px takes
            // 75ms.
            animator.setDuration(getLayoutHeight() - refreshHeight);
            animator.addUpdateListener(new HeightUpdater());
            // morph the pull ball while the height moves between maxHeight and refreshHeight
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // Outside the refreshHeight to maxHeight band the ball keeps its last
                    // transform.
                    if (height > maxHeight || height < refreshHeight) {
                        return;
                    }
                    // Maps maxHeight to 0 and refreshHeight to 1; with refreshHeight 150 and
                    // maxHeight 200, height 175 gives 1 - 25/50 = 0.5.
                    float transform = 1 - ((float) (height - refreshHeight)) / (maxHeight - refreshHeight);
                    pullLoadingBall.setTransform(transform);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the header reaches refreshHeight the listener is told first, then the
                    // pull ball is swapped for the looping loading ball.
                    if (listener != null) {
                        listener.onRefresh();
                    }
                    loadingBall.setVisibility(VISIBLE);
                    loadingBall.startLoading();
                    pullLoadingBall.setVisibility(GONE);
                    pullLoadingBall.reset();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private int getLayoutHeight() {
        return headerContainer.getHeight();
    }

    /**
     * Inner, not static, so it reaches the outer view's params; it writes each animated int into
     * them and sets them back to request a relayout.
     */
    class HeightUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = value;
            headerContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stops the loading ball, then animates from the current laid-out height to dstHeight; state
     * is neither checked nor changed.
     */
    public void animateHeight(int dstHeight, long duration) {
        loadingBall.stopLoading();
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getLayoutHeight(), dstHeight);
        animator.addUpdateListener(new HeightUpdater());
        animator.setDuration(duration);
        animator.start();
    }

    public void settleHeight(int distHeight) {
        // In STATE_REFRESHING or STATE_DONE the call is ignored, so a refreshing header stays
        // open.
        if (state == STATE_NORMAL || STATE_RELEASED == state) {
            animateHeight(distHeight, 200);
        }
    }


    public void setState(int state) {
        this.state = state;
    }

    /**
     * reset sets STATE_NORMAL, and this then overrides it with STATE_DONE, so settleHeight ignores
     * calls until the state changes again.
     */
    public void completeRefresh() {
        reset();
        state = STATE_DONE;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the header to refreshHeight without a drag; with no setDuration the ValueAnimator
     * default duration applies, and the listener is not called.
     */
    public void showLoading() {
        state = STATE_REFRESHING;
        pullLoadingBall.setVisibility(GONE);
        loadingBall.setVisibility(VISIBLE);
        loadingBall.startLoading();
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getLayoutHeight(), refreshHeight);
        animator.addUpdateListener(new HeightUpdater());
        animator.start();
    }

    /**
     * Collapses to 0 at once, without animation, and restores the pull ball.
     */
    public void reset() {
        state = STATE_NORMAL;
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        layoutParams.height = 0;
        headerContainer.setLayoutParams(layoutParams);
        pullLoadingBall.setVisibility(VISIBLE);
        pullLoadingBall.reset();
        loadingBall.setVisibility(GONE);
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Acts only while refreshing; the state moves to STATE_RELEASED first so that settleHeight
     * passes its check and animates to height.
     */
    public void onRefreshSettled(int height) {
        loadingBall.stopLoading();
        if (isRefreshing()) {
            state = STATE_RELEASED;
            settleHeight(height);
        }
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public int getState() {
        return state;
    }

    /**
     * Called when a release animation finishes at refreshHeight.
     */
    interface RefreshListener {
        void onRefresh();
    }
}
