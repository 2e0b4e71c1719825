// Stand-in for the GDT ad SDK: shared helpers that build the placeholder ad views and post callbacks.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Placeholder views, colours and main-thread posting shared by the stand-in GDT ads. */
public final class StandInAdViews {
    /** Seconds a splash or interstitial placeholder stays up. */
    public static final int SPLASH_SECONDS = 5;

    private StandInAdViews() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    public static String titleFor(String posId) {
        return "Ad " + (posId == null ? "" : posId);
    }

    public static int colorFor(String posId) {
        int h = (posId == null ? "" : posId).hashCode();
        return Color.rgb(64 + ((h >> 16) & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + (h & 0x7f));
    }

    public static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Pixel size for a request in dp: a width of 0 or less fills the parent, a height of 0 or
     * less is half the width.
     */
    public static int[] sizePx(Context context, int widthDp, int heightDp) {
        int w = widthDp > 0 ? dp(context, widthDp) : context.getResources().getDisplayMetrics().widthPixels;
        int h = heightDp > 0 ? dp(context, heightDp) : w / 2;
        return new int[]{widthDp > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT, h};
    }

    /** Fills the frame with the placeholder colour and the title in its middle. */
    public static void fill(FrameLayout frame, String posId) {
        frame.setBackgroundColor(colorFor(posId));
        TextView title = new TextView(frame.getContext());
        title.setText(titleFor(posId));
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        frame.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static FrameLayout placeholder(Context context, String posId, int widthPx, int heightPx) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        fill(frame, posId);
        return frame;
    }

    /** A small text button in the top right corner of the frame. */
    public static TextView cornerButton(FrameLayout frame, String text) {
        Context context = frame.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x66000000);
        int pad = dp(context, 6);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        frame.addView(button, lp);
        return button;
    }

    /** Runs the action once the view is on screen: now if it is attached, else on attach. */
    public static void whenShown(View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
