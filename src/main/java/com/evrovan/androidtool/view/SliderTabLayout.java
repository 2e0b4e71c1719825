package com.evrovan.androidtool.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.interfaces.OnTabSelectedListener;

/** Row of equal-width text tabs with an underline that slides to the selected tab. */
public class SliderTabLayout extends LinearLayout implements View.OnClickListener {

    private static final int COLOR_SELECTED = 0xFF2596FF;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final Paint sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnTabSelectedListener listener;
    private int currentIndex = -1;
    /** Tab position the underline is drawn at; fractional while sliding. */
    private float sliderPosition;
    private ValueAnimator sliderAnimator;

    public SliderTabLayout(Context context) {
        this(context, null);
    }

    public SliderTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        sliderPaint.setColor(COLOR_SELECTED);
    }

    /** Replaces the tabs with one per title. */
    public void setupView(String[] titles) {
        removeAllViews();
        currentIndex = -1;
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(COLOR_NORMAL);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at index. The listener hears onTabSelected only when the selection moves from
     * one tab to another, not on the first selection after setupView.
     */
    public void setCurrentItem(int index) {
        if (index == currentIndex) {
            return;
        }
        int old = currentIndex;
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        slideTo(old, index);
        if (listener != null && old >= 0) {
            listener.onTabSelected(index);
        }
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    private void slideTo(int from, int to) {
        if (sliderAnimator != null) {
            sliderAnimator.cancel();
        }
        if (from < 0 || getWidth() == 0) {
            sliderPosition = to;
            invalidate();
            return;
        }
        sliderAnimator = ValueAnimator.ofFloat(sliderPosition, to);
        sliderAnimator.setDuration(200);
        sliderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sliderPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sliderAnimator.start();
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        if (index < 0) {
            return;
        }
        if (index == currentIndex) {
            if (listener != null) {
                listener.onTabClicked(index);
            }
        } else {
            setCurrentItem(index);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0 || currentIndex < 0) {
            return;
        }
        int lower = (int) Math.floor(sliderPosition);
        View from = getChildAt(Math.max(0, Math.min(count - 1, lower)));
        View to = getChildAt(Math.max(0, Math.min(count - 1, lower + 1)));
        float fraction = sliderPosition - lower;
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * fraction;
        float right = from.getRight() + (to.getRight() - from.getRight()) * fraction;
        float inset = (right - left) / 4;
        float height = 2 * density;
        canvas.drawRect(left + inset, getHeight() - height, right - inset, getHeight(), sliderPaint);
    }
}
