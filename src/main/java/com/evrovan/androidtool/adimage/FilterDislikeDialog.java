/*
 * A custom dislike dialog for the ad SDK. It flattens a tree of filter words into a single list
 * and shows each word as a centered text row. On a tap it dismisses itself and hands the chosen
 * word to the registered listener. The base class receives the layout and the list view id through
 * the overrides.
 */
package com.evrovan.androidtool.adimage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.evrovan.androidtool.R;

import java.util.ArrayList;
import java.util.List;

public class FilterDislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Holds only leaf words, built once in the constructor into a new list, so later changes to
     * the caller's list are not seen.
     */
    final List<FilterWord> filterWords;
    private WordSelectListener listener;

    public interface WordSelectListener {
        void onWordSelected(FilterWord filterWord);
    }

    public FilterDislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        this.filterWords = flattenWords(filterWords);
    }

    public void setListener(WordSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Works depth-first: a word with second options is replaced by its flattened options, so
     * parent words never appear. For example, [A(options B, C), D] becomes [B, C, D]. Null input
     * gives an empty list.
     */
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {
        List<FilterWord> words = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    words.addAll(flattenWords(filterWord.getOptions()));
                } else {
                    words.add(filterWord);
                }
            }
        }
        return words;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must match an entry in getTTDislikeListViewIds and a view in the
        // dlg_dislike_custom layout.
        TTDislikeListView listView = (TTDislikeListView) this.findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new WordAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before notifying, so the dialog closes even when no listener is set.
                dismiss();
                if (FilterDislikeDialog.this.listener != null) {
                    FilterWord filterWord = null;
                    // A failed lookup or cast is swallowed, so the listener can receive null.
                    try {
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignored) {
                    }
                    FilterDislikeDialog.this.listener.onWordSelected(filterWord);
                }
            }
        });
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{
                R.id.lv_dislike_custom
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    class WordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position still throws from List.get.
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // Builds a new TextView on every call instead of reusing convertView.
            TextView textView = new TextView(getContext());
            // The padding is in raw pixels, not density-independent units.
            int px = 40;
            textView.setPadding(px, px, px, px);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }
}
