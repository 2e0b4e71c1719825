package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** A single row of item views that enters from the right edge and scrolls left across the view. */
public class MarqueeView extends ViewGroup {

    private static final long FRAME_DELAY = 16;

    private int speed = 3;
    private int itemGap;
    private int contentWidth;
    private int offset;
    private boolean running;
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!ticking) {
                return;
            }
            offset += speed;
            // The row is off the left edge once it has travelled the view width plus its own.
            if (offset > getWidth() + contentWidth) {
                offset = 0;
            }
            scrollTo(offset - getWidth(), 0);
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemGap = (int) (24 * getResources().getDisplayMetrics().density);
    }

    /** Appends an item to the end of the row. */
    public void addItem(View item) {
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Pixels moved per frame. */
    public void setScrollSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (running) {
            startMarquee(false);
        } else {
            stopMarquee();
        }
    }

    /**
     * Starts scrolling. With fromStart the row begins again at the right edge, otherwise it goes on
     * from where it stopped.
     */
    public void startMarquee(boolean fromStart) {
        running = true;
        if (fromStart) {
            offset = 0;
        }
        if (!ticking && getChildCount() > 0) {
            ticking = true;
            removeCallbacks(tick);
            post(tick);
        }
    }

    public void stopMarquee() {
        ticking = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startMarquee(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        boolean wasRunning = running;
        stopMarquee();
        running = wasRunning;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                LayoutParams.WRAP_CONTENT);
        int maxHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            width += child.getMeasuredWidth() + itemGap;
        }
        contentWidth = width;
        int height = maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit in a row from x = 0; scrolling by (offset - width) brings them in from the
        // right edge.
        int x = 0;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + itemGap;
        }
        if (!ticking) {
            scrollTo(offset - (r - l), 0);
        }
    }
}
