package com.evrovan.androidtool.clean;

import android.view.View;

/** Animates scan progress on a view: creeps to 95%, and after setPercent runs on to 100% and calls onFinished. */
public class PercentController {

    private static final long TICK_MS = 50;
    private static final float DEFAULT_STEP = 0.3f;
    private static final float HOLD_PERCENT = 95f;

    public interface PercentListener {
        void onProgress(float progress);

        void onFinished();

        void onStep(float step);
    }

    private final View mView;
    private PercentListener mListener;
    private float mProgress;
    private float mStep = DEFAULT_STEP;
    private boolean mFinishing;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            float next = mProgress + mStep;
            if (!mFinishing && next > HOLD_PERCENT) {
                next = HOLD_PERCENT;
            }
            if (next >= 100f) {
                mProgress = 100f;
                mRunning = false;
                if (mListener != null) {
                    mListener.onProgress(mProgress);
                    mListener.onFinished();
                }
                return;
            }
            mProgress = next;
            if (mListener != null) {
                mListener.onStep(mStep);
                mListener.onProgress(mProgress);
            }
            mView.postDelayed(this, TICK_MS);
        }
    };

    public PercentController(View view) {
        mView = view;
    }

    public void setPercentListener(PercentListener listener) {
        mListener = listener;
    }

    public void start() {
        mProgress = 0;
        mStep = DEFAULT_STEP;
        mFinishing = false;
        mRunning = true;
        mView.removeCallbacks(mTick);
        mView.post(mTick);
    }

    public void stop() {
        mRunning = false;
        mFinishing = false;
        mView.removeCallbacks(mTick);
    }

    /** Lets the progress run to 100%, moving by the given percent per tick. */
    public void setPercent(int step) {
        mStep = Math.max(step, 1);
        mFinishing = true;
        if (!mRunning) {
            mRunning = true;
            mView.post(mTick);
        }
    }
}
