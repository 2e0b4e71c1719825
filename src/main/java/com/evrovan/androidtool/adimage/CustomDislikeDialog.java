/*
 * Shows the dislike reasons given to the base dialog as a flat list and reports the tapped reason
 * to a listener. The constructor flattens nested options once, FilterAdapter draws each word as a
 * plain centered TextView, and a tap dismisses the dialog before the listener is called.
 */
package com.evrovan.androidtool.adimage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bykv.vk.openvk.FilterWord;
import com.bykv.vk.openvk.TTDislikeDialogAbstract;
import com.bykv.vk.openvk.dislike.TTDislikeListView;
import com.evrovan.androidtool.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的不喜欢原因弹窗，点击某一原因后关闭弹窗并回调所选原因
 */
public class CustomDislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Already flattened and never null, since flattenWords always returns a list.
     */
    final List<FilterWord> filterWords;
    private FilterSelectListener listener;

    public CustomDislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Recurses into any word that has second-level options and keeps only leaf words, so the
     * parent words are dropped. Example: [A, B{b1, b2}, C] becomes [A, b1, b2, C]; a null input
     * gives an empty list.
     */
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {//若有二级选项，将二级选项展开
        List<FilterWord> result = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    result.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    result.add(filterWord);
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This id must match getTTDislikeListViewIds and exist in the getLayoutId layout;
        // otherwise findViewById returns null and setAdapter throws.
        TTDislikeListView lv = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        lv.setAdapter(new FilterAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener check, so it closes even when no
                // listener is set.
                dismiss();
                if (listener != null) {
                    FilterWord filterWord = null;
                    // If the lookup throws, the error is swallowed and the listener receives null.
                    try {
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {
                    }
                    listener.onFilterSelected(filterWord);
                }
            }
        });
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Creates a new TextView on every call without reusing convertView; the padding of 40 is
         * in pixels.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(filterWord.getName());
            return tv;
        }
    }

    /**
     * Receives the chosen word, or null if the adapter lookup failed.
     */
    public interface FilterSelectListener {
        void onFilterSelected(FilterWord filterWord);
    }
}
