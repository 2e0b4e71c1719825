package com.evrovan.androidtool.view.HListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Base of the horizontal list: keeps the checked items, the action mode and the scroll sync state. */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public ActionMode mChoiceActionMode;

    public boolean mDataChanged;

    protected SparseBooleanArray mCheckStates = new SparseBooleanArray();

    protected LongSparseArray<Integer> mCheckedIdStates = new LongSparseArray<Integer>();

    protected int mCheckedItemCount;

    protected boolean mNeedSync;

    protected int mSyncPosition;

    protected int mSpecificLeft;

    public AbsHListView(Context context) {
        super(context);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCheckedItemCount() {
        return mCheckedItemCount;
    }

    public void clearChoices() {
        mCheckStates.clear();
        mCheckedIdStates.clear();
        mCheckedItemCount = 0;
    }

    /** Remembers the first visible item and its left edge so the next layout can restore them. */
    public void rememberSyncState() {
        if (getChildCount() > 0) {
            mNeedSync = true;
            View first = getChildAt(0);
            mSyncPosition = getFirstVisiblePosition();
            mSpecificLeft = first.getLeft();
        }
    }
}
