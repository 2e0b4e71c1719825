package com.evrovan.androidtool.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Swipe to unlock: laid behind the lock screen's content, it gets the touches the content does
 * not use, moves the content with a sideways drag and closes the activity once it is dragged past
 * a third of the width; a shorter drag springs back.
 */
public class LockSlider extends View {
    private final Activity activity;
    private final View content;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public LockSlider(Activity activity, View content) {
        super(activity);
        this.activity = activity;
        this.content = content;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public LockSlider(Context context) {
        super(context);
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.content = null;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, dx));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = content.getTranslationX();
                int width = getWidth() > 0 ? getWidth() : content.getWidth();
                if (dragging && moved > width / 3f) {
                    content.animate().translationX(width).setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    }).start();
                } else {
                    content.animate().translationX(0).setDuration(150).start();
                }
                dragging = false;
                return true;
        }
        return false;
    }
}
