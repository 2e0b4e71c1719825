/*
 * Drives an ItemTouchHelper for reordering only: rows can be dragged but never swiped. Because
 * long-press dragging is off, a drag starts only when ItemTouchHelper.startDrag is called.
 * getMovementFlags and onMove block non-movable ChannelViewHolder rows and moves between different
 * view types, and accepted moves are passed to an ItemMoveAdapter. DraggableHolder rows are told
 * when a drag starts and when their view is cleared.
 */
package com.evrovan.androidtool.news;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DiscoveryTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 flags means a non-movable channel row cannot be picked up at all.
        if (viewHolder instanceof ChannelAdapter.ChannelViewHolder) {
            ChannelAdapter.ChannelViewHolder holder = (ChannelAdapter.ChannelViewHolder) viewHolder;
            if (!holder.isMovable()) return 0;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int dragFlag;
        // Grid and staggered layouts allow all four drag directions; any other manager allows only
        // up and down.
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        int swipeFlag = 0;
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false leaves both rows in place, so a row can only pass rows of its own view
        // type and movable channel rows.
        if (viewHolder.getItemViewType() != target.getItemViewType()) return false;
        if (target instanceof ChannelAdapter.ChannelViewHolder) {
            ChannelAdapter.ChannelViewHolder holder = (ChannelAdapter.ChannelViewHolder) target;
            if (!holder.isMovable()) return false;
        }
        // Adapter positions are passed as from and to, and the move reports true whether or not
        // the adapter takes it.
        if (recyclerView.getAdapter() instanceof ItemMoveAdapter) {
            ((ItemMoveAdapter) recyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, such as the start of a drag, notifies the holder; clearView handles
        // the end of the gesture.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DraggableHolder) {
                ((DraggableHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DraggableHolder) {
            ((DraggableHolder) viewHolder).onItemClear();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
