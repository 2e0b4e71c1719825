/*
 * A RecyclerView laid out by GalleryLayoutManager that shrinks each item by its offset value and
 * advances one item every three seconds through a self-reposting Handler message. The selection
 * listener keeps currentPosition in step with the layout manager, so each auto-scroll tick moves
 * one past the current selection. A touch pauses the loop and asks an enclosing NestingViewPager
 * not to intercept; lifting the finger or cancelling restarts the loop. Attaching to a window
 * starts the loop and looks up that pager, and detaching removes any pending tick.
 */
package com.evrovan.androidtool.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.evrovan.androidtool.util.Utils;

/**
 * 1.自定义分割线
 * 2.中间放大两边缩小效果
 * 3.自动滚动
 */
public class GalleryRecyclerView extends RecyclerView {

    /**
     * Written by the selection listener and incremented by each auto-scroll tick.
     */
    private int currentPosition = 0;

    /**
     * Set by findNestingParent when attached to a window; it stays null if no NestingViewPager is
     * an ancestor.
     */
    private ViewParent parentPager;

    public GalleryRecyclerView(Context context) {
        super(context);
        init();
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        GalleryLayoutManager mRecyclerViewLayoutManager = new GalleryLayoutManager(0);
        mRecyclerViewLayoutManager.setItemTransformer(new GalleryLayoutManager.ItemTransformer() {
            @Override
            public void transformItem(GalleryLayoutManager galleryLayoutManager, View view, float v) {
                // A centred pivot makes scaling shrink the item toward its middle rather than
                // toward a corner.
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);

                // Scale drops by 0.12 per unit of |v|: v = 0 gives 1.0, and v = ±1 gives 0.88.
                float scale = 1 - Math.abs(v) * 0.12f;
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        mRecyclerViewLayoutManager.attach(this, 2);
        mRecyclerViewLayoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RecyclerView recyclerView, View view, int i) {
                currentPosition = i;
            }
        });

        // A negative spacing of -6dp on left, right and bottom pulls neighbouring items into each
        // other; top gets it only for position 0.
        addItemDecoration(new SpaceItemDecoration(Utils.dp2px(-6.0f)));
    }

    public void findNestingParent(final View current) {
        if (current.getParent() instanceof NestingViewPager) {
            parentPager = current.getParent();
        } else if (current.getParent() instanceof View) {
            // Walks up through View ancestors only; stops at the root when no NestingViewPager is
            // an ancestor.
            findNestingParent((View) current.getParent());
        }
    }

    /**
     * Each message 123 scrolls one item further and posts the next one, so the loop runs until
     * removeMessages(123) is called.
     */
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 123) {
                currentPosition++;
                smoothScrollToPosition(currentPosition);
                sendEmptyMessageDelayed(123, 3000);
            }
        }
    };

    /**
     * Clearing before posting keeps at most one tick pending when this runs repeatedly. The first
     * tick comes 3 s later, and an empty adapter starts nothing.
     */
    public void startAutoScroll() {
        if (getAdapter().getItemCount() == 0)
            return;
        autoScrollHandler.removeMessages(123);
        autoScrollHandler.sendEmptyMessageDelayed(123, 3000);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
        findNestingParent(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        autoScrollHandler.removeMessages(123);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (parentPager != null)
                    parentPager.requestDisallowInterceptTouchEvent(true);
                autoScrollHandler.removeMessages(123);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (parentPager != null)
                    parentPager.requestDisallowInterceptTouchEvent(false);
                startAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives every item the same signed margin on left, right and bottom, and on top only for the
     * first adapter position.
     */
    public class SpaceItemDecoration extends ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {

            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            if (parent.getChildPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

}
