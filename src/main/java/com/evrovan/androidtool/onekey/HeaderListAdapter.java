/*
 * Adapts a list of items to a RecyclerView with an optional single header view at adapter position
 * 0, so while a header is set every adapter position is the data index plus one. Subclasses create
 * and bind item rows through the two abstract methods and receive data indexes; the header is
 * shown as the stored view itself and is never bound. The header field drives the view type, the
 * item count and both position conversions together, and the attach hooks make the header span a
 * full row in grid and staggered layouts.
 */
package com.evrovan.androidtool.onekey;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;
    /**
     * Owned copy of the data: setItems copies into it, so later changes to the caller's list are
     * not seen here.
     */
    private List<T> items = new ArrayList<>();
    private View headerView;
    /**
     * Only HORIZONTAL changes the header size (wrap width, match height); any other value gives a
     * full-width header.
     */
    private int headerLayoutMode = LinearLayoutManager.VERTICAL;

    private OnItemClickListener<T> itemClickListener;

    public void setItemClickListener(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setHeader(View view) {
        headerView = view;
        headerLayoutMode = LinearLayoutManager.VERTICAL;
        notifyItemInserted(0);
    }

    public void setHeader(View view, int layoutMode) {
        headerView = view;
        headerLayoutMode = layoutMode;
        notifyItemInserted(0);
    }

    public View getHeader() {
        return headerView;
    }

    public void setItems(List<T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(int location, T item) {
        if (item == null) {
            return;
        }
        // ArrayList.add throws IndexOutOfBoundsException unless 0 <= location <= size; the
        // notified position is shifted by one when a header is present.
        items.add(location, item);
        notifyItemInserted(toAdapterPosition(location));
    }

    public void removeItem(int location) {
        if (items.size() > 1) {
            items.remove(location);
            notifyItemRemoved(toAdapterPosition(location));
        } else if (items.size() == 1){
            items.clear();
            notifyItemRemoved(toAdapterPosition(location));
            if (headerView != null) {
                headerView = null;
                notifyItemRemoved(0);
            }
        }
        // Runs even when the list was already empty and nothing was removed, passing the whole
        // item count as the range length.
        notifyItemRangeChanged(toAdapterPosition(location), getItemCount());
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, T data);

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return TYPE_ITEM;
        }
        // TYPE_HEADER is 0, so this matches adapter position 0.
        if (position == HeaderListAdapter.TYPE_HEADER) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            RecyclerView.LayoutParams layoutParams;
            if (headerLayoutMode == LinearLayoutManager.HORIZONTAL) {
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            headerView.setLayoutParams(layoutParams);
            return new HeaderViewHolder(headerView);
        } else {
            return onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) return;
        // Uses the holder's layout position, not the position argument, to find the data index.
        final int dataPosition = getDataPosition(holder);
        final T item = items.get(dataPosition);
        onBindItemViewHolder(holder, dataPosition, item);
        if (itemClickListener != null) {
            // The listener keeps the index and item from bind time; a row that shifts without
            // being rebound still reports its old index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(dataPosition, item);
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read only when the adapter is attached, so a GridLayoutManager set
        // after setAdapter gets no span lookup.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager lm = (GridLayoutManager)manager;
            lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 3 spans the header takes 3 and each item 1, putting the header
                    // on its own row.
                    return getItemViewType(position) == HeaderListAdapter.TYPE_HEADER ? lm.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Whatever sits at layout position 0 spans every column; every other view is reset to
            // one span, as holders are recycled between positions.
            p.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }

    public int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Example: with a header, layout position 3 maps to data index 2; toAdapterPosition is the
        // inverse.
        return headerView != null ? position - 1 : position;
    }

    public int toAdapterPosition(int dataPosition) {
        return headerView != null ? dataPosition + 1 : dataPosition;
    }

    @Override
    public int getItemCount() {
        return headerView == null ? items.size() : items.size() + 1;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(int position, T item);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
