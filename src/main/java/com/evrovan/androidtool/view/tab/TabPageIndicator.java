package com.evrovan.androidtool.view.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles. */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabReselectedListener {
        /** Called when the tab of the page already shown is tapped again. */
        void onTabReselected(int position);
    }

    public interface OnTabClickCallback {
        /** Called for every tap on a tab, before the pager moves. */
        void onTabClickCallback(int tab);
    }

    private static final int COLOR_SELECTED = 0xFF2596FF;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout tabLayout;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabReselectedListener reselectedListener;
    private OnTabClickCallback clickCallback;
    private int selectedIndex;
    private int scrollingPosition;
    private float scrollingOffset;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = tabLayout.indexOfChild(view);
            if (index < 0 || viewPager == null) {
                return;
            }
            if (clickCallback != null) {
                clickCallback.onTabClickCallback(index);
            }
            int old = viewPager.getCurrentItem();
            viewPager.setCurrentItem(index);
            if (old == index && reselectedListener != null) {
                reselectedListener.onTabReselected(index);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have an adapter.");
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        int padding = (int) (14 * density);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(tabClickListener);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        selectedIndex = item;
        scrollingPosition = item;
        scrollingOffset = 0;
        viewPager.setCurrentItem(item);
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
        scrollToTab(item);
        invalidate();
    }

    private void scrollToTab(final int position) {
        final View tab = tabLayout.getChildAt(position);
        if (tab == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Centres the tab in the strip as far as the strip can scroll.
                int target = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(Math.max(0, target), 0);
            }
        });
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setOnTabClickCallback(OnTabClickCallback callback) {
        clickCallback = callback;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollingPosition = position;
        scrollingOffset = positionOffset;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position != selectedIndex) {
            setCurrentItem(position);
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabLayout.getChildAt(scrollingPosition);
        if (current == null) {
            return;
        }
        // The underline slides between the current tab and the next one while the pager is
        // dragged.
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabLayout.getChildAt(scrollingPosition + 1);
        if (next != null && scrollingOffset > 0) {
            left += (next.getLeft() - left) * scrollingOffset;
            right += (next.getRight() - right) * scrollingOffset;
        }
        float inset = (right - left) / 4;
        float height = 2 * density;
        canvas.drawRect(left + inset, getHeight() - height, right - inset, getHeight(), indicatorPaint);
    }
}
