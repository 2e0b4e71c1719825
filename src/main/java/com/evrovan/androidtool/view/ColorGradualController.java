package com.evrovan.androidtool.view;

import android.os.Handler;
import android.os.Looper;

/** Moves a background colour smoothly towards the colour of the current level and reports each step. */
public class ColorGradualController {

    public interface ColorChangeListener {
        void onColorChanged(int color);
    }

    private static final int[] LEVEL_COLORS = {
            0xFF3161B3, // 1: little junk
            0xFF1F9E6E, // 2: cleaning
            0xFFE8862A, // 3: some junk
            0xFFD9483B, // 4: much junk
    };
    private static final long STEP_DELAY = 30;
    private static final float STEP = 0.1f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ColorChangeListener listener;
    private int currentColor = LEVEL_COLORS[0];
    private int targetColor = LEVEL_COLORS[0];
    private boolean started;
    private boolean stepping;

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            currentColor = blend(currentColor, targetColor, STEP);
            if (closeTo(currentColor, targetColor)) {
                currentColor = targetColor;
            }
            notifyColor();
            if (currentColor != targetColor) {
                handler.postDelayed(this, STEP_DELAY);
            } else {
                stepping = false;
            }
        }
    };

    public void setColorListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Reports the current colour and starts following level changes. */
    public void start() {
        started = true;
        notifyColor();
        scheduleStep();
    }

    /** Sets the level, 1 to 4; other values are clamped into that range. */
    public void setColorLevel(int level) {
        int index = Math.max(1, Math.min(LEVEL_COLORS.length, level)) - 1;
        targetColor = LEVEL_COLORS[index];
        scheduleStep();
    }

    private void scheduleStep() {
        if (started && !stepping && currentColor != targetColor) {
            stepping = true;
            handler.postDelayed(stepRunnable, STEP_DELAY);
        }
    }

    private void notifyColor() {
        if (listener != null) {
            listener.onColorChanged(currentColor);
        }
    }

    private static int blend(int from, int to, float fraction) {
        int a = channel(from >>> 24, to >>> 24, fraction);
        int r = channel((from >> 16) & 0xFF, (to >> 16) & 0xFF, fraction);
        int g = channel((from >> 8) & 0xFF, (to >> 8) & 0xFF, fraction);
        int b = channel(from & 0xFF, to & 0xFF, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, float fraction) {
        int value = Math.round(from + (to - from) * fraction);
        // Always moves at least one step so the blend reaches the target.
        if (value == from && from != to) {
            value += to > from ? 1 : -1;
        }
        return value;
    }

    private static boolean closeTo(int a, int b) {
        return Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF)) <= 1
                && Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF)) <= 1
                && Math.abs((a & 0xFF) - (b & 0xFF)) <= 1;
    }
}
