package com.evrovan.androidtool.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.model.TagDetailEntry;

import java.util.ArrayList;
import java.util.List;

/** Left-hand list of top-level categories. */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryHolder> {

    public interface OnCategorySelectedListener {
        void onCategorySelected(int currentSelectedGroupPosition, int lastSelectedGroupPosition, TagDetailEntry entry);
    }

    private static final int COLOR_SELECTED_TEXT = 0xFF2596FF;
    private static final int COLOR_NORMAL_TEXT = 0xFF333333;
    private static final int COLOR_SELECTED_BG = 0xFFFFFFFF;
    private static final int COLOR_NORMAL_BG = 0xFFF5F6F8;

    private final Context context;
    private final List<TagDetailEntry> categories = new ArrayList<>();
    private OnCategorySelectedListener listener;
    private int selectedPosition = -1;

    public CategoryListAdapter(Context context) {
        this.context = context;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the categories and selects the first one, so its content is shown at once. Each
     * entry's position is set to its index in the list.
     */
    public void setCategories(List<TagDetailEntry> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).position = i;
        }
        selectedPosition = -1;
        notifyDataSetChanged();
        if (!categories.isEmpty()) {
            select(0);
        }
    }

    private void select(int position) {
        int last = selectedPosition;
        selectedPosition = position;
        if (last >= 0) {
            notifyItemChanged(last);
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onCategorySelected(position, last, categories.get(position));
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        int padding = (int) (8 * density);
        text.setPadding(padding, 0, padding, 0);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        return new CategoryHolder(text);
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        TagDetailEntry entry = categories.get(position);
        boolean selected = position == selectedPosition;
        holder.text.setText(entry.name);
        holder.text.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
        holder.text.setBackgroundColor(selected ? COLOR_SELECTED_BG : COLOR_NORMAL_BG);
        holder.text.setSelected(selected);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && pos != selectedPosition) {
                    select(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView text;

        CategoryHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}
