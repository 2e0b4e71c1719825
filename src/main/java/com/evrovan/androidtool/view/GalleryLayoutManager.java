package com.evrovan.androidtool.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Linear layout that snaps the nearest item to the centre, reports the centred item as selected
 * and lets an ItemTransformer restyle each item by its distance from the centre.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public interface ItemTransformer {
        /** offset is the item's distance from the centre in item sizes: 0 centred, 1 one item away. */
        void transformItem(GalleryLayoutManager layoutManager, View item, float offset);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    private int initialPosition;
    private boolean initialCentred;
    private int selectedPosition = RecyclerView.NO_POSITION;

    /** orientation is LinearLayoutManager.HORIZONTAL (0) or VERTICAL (1). */
    public GalleryLayoutManager(int orientation) {
        super((Context) null, orientation, false);
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Becomes the layout manager of recyclerView and centres selectedPosition after the first layout. */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        this.initialPosition = Math.max(0, selectedPosition);
        this.initialCentred = false;
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifySelected();
                }
            }
        });
        if (initialPosition > 0) {
            scrollToPosition(initialPosition);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!initialCentred && getChildCount() > 0 && recyclerView != null) {
            initialCentred = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    View target = findViewByPosition(initialPosition);
                    if (target == null) {
                        return;
                    }
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(GalleryLayoutManager.this, target);
                    if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
                        recyclerView.scrollBy(distance[0], distance[1]);
                    }
                    notifySelected();
                }
            });
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    /** Scrolls smoothly until the item at position sits in the centre. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0 || position >= state.getItemCount()) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private void transformChildren() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float centre = horizontal ? getWidth() / 2f : getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = horizontal ? child.getWidth() : child.getHeight();
            if (size <= 0) {
                continue;
            }
            float childCentre = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            itemTransformer.transformItem(this, child, (childCentre - centre) / size);
        }
    }

    private void notifySelected() {
        View centred = snapHelper.findSnapView(this);
        if (centred == null || recyclerView == null) {
            return;
        }
        int position = getPosition(centred);
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(recyclerView, centred, position);
        }
    }
}
