package com.evrovan.androidtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

/** Sticky group header for the ExpandableListView that shares its parent. */
public class StickExpandListHead extends FrameLayout {

    public interface GroupHeadListener {
        /** Called each time the sticky header has been bound to a group. */
        void onGroupHeadRefresh(View groupHead);
    }

    private ExpandableListView listView;
    private View groupHead;
    private int currentGroup = -1;
    private GroupHeadListener listener;

    public StickExpandListHead(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public StickExpandListHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public StickExpandListHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    public void setRefreshGroupHeadListener(GroupHeadListener listener) {
        this.listener = listener;
    }

    public View getGroupHead() {
        return groupHead;
    }

    /** Rebinds the header to the group at the top of the list, e.g. after its data changed. */
    public void refreshGroupHead() {
        currentGroup = -1;
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listView == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling instanceof ExpandableListView) {
                    attach((ExpandableListView) sibling);
                    break;
                }
            }
        }
    }

    private void attach(ExpandableListView list) {
        listView = list;
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                update();
            }
        });
    }

    private void update() {
        ExpandableListAdapter adapter = listView == null ? null : listView.getExpandableListAdapter();
        if (adapter == null || listView.getChildCount() == 0) {
            hide();
            return;
        }
        int firstPos = listView.getFirstVisiblePosition();
        long packed = listView.getExpandableListPosition(firstPos);
        int group = ExpandableListView.getPackedPositionGroup(packed);
        // Header and footer rows have no group; a collapsed group has no rows to stick over.
        if (group < 0 || group >= adapter.getGroupCount() || !listView.isGroupExpanded(group)) {
            hide();
            return;
        }
        boolean groupRowAtTop = ExpandableListView.getPackedPositionType(packed)
                == ExpandableListView.PACKED_POSITION_TYPE_GROUP;
        if (groupRowAtTop && listView.getChildAt(0).getTop() >= 0) {
            hide();
            return;
        }
        if (group != currentGroup || groupHead == null) {
            bind(adapter, group);
        }
        setVisibility(VISIBLE);
        // The next group's row pushes the sticky header up as it reaches its bottom edge.
        int translation = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int nextFlat = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group + 1));
            int index = nextFlat - firstPos;
            if (index >= 0 && index < listView.getChildCount()) {
                int top = listView.getChildAt(index).getTop();
                int height = groupHead.getHeight();
                if (top < height) {
                    translation = top - height;
                }
            }
        }
        groupHead.setTranslationY(translation);
    }

    private void bind(ExpandableListAdapter adapter, final int group) {
        View view = adapter.getGroupView(group, true, groupHead, this);
        if (view != groupHead) {
            removeAllViews();
            groupHead = view;
            addView(view);
        }
        currentGroup = group;
        groupHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.collapseGroup(group);
                listView.setSelectedGroup(group);
                hide();
            }
        });
        if (listener != null) {
            listener.onGroupHeadRefresh(groupHead);
        }
    }

    private void hide() {
        setVisibility(GONE);
    }
}
