/*
 * Shows an ad's feedback options as a list dialog and passes the tapped option to the callback
 * registered with setCallback. The constructor flattens the option tree once into filterWords, and
 * the inner adapter reads that list by position. onCreate attaches the adapter and a click handler
 * to the list view inside the layout from getLayoutId. That list view's id is also returned from
 * getTTDislikeListViewIds.
 */
package com.cmcm.cmgame.feedad;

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
import com.cmcm.cmgame.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface DislikeCallback {
        void onSelected(FilterWord word);
    }

    private DislikeCallback callback;
    /**
     * Holds leaf options only, in depth-first order. It is never null, because flattenWords
     * returns a new list even for null input.
     */
    final List<FilterWord> filterWords;

    public DislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context, R.style.cmgamesdk_dialog_notitle);
        this.filterWords = flattenWords(filterWords);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the view with this id in the inflated layout to be a
        // TTDislikeListView.
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.cmgame_sdk_lv_dislike_custom);
        listView.setAdapter(new OptionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before any callback runs, so a tap closes it even when
                // no callback is registered.
                DislikeDialog.this.dismiss();
                if (DislikeDialog.this.callback != null) {
                    FilterWord word = null;
                    // Any failure while fetching the item is swallowed and the callback then
                    // receives null, so onSelected must accept a null word.
                    try {
                        word = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {
                    }
                    DislikeDialog.this.callback.onSelected(word);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_dialog_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[] {R.id.cmgame_sdk_lv_dislike_custom};
    }

    public void setCallback(DislikeCallback callback) {
        this.callback = callback;
    }


    // Expands words with second-level options into a flat list
    private List<FilterWord> flattenWords(List<FilterWord> filterWords) {
        // Recurses through getOptions, and a parent with options is replaced by its leaves. For
        // example, input [A, B with options B1 and B2, C] gives [A, B1, B2, C]. Null input yields
        // an empty list.
        List<FilterWord> filterWordList = new ArrayList<>();

        if (filterWords != null) {
            for (FilterWord word : filterWords) {
                if (word.hasSecondOptions()) {
                    filterWordList.addAll(flattenWords(word.getOptions()));
                } else {
                    filterWordList.add(word);
                }
            }
        }

        return filterWordList;
    }


    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return DislikeDialog.this.filterWords == null ? 0 : DislikeDialog.this.filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return DislikeDialog.this.filterWords == null ? null : DislikeDialog.this.filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new centered black TextView for every row rather than reusing convertView;
            // the padding values are raw pixels.
            TextView textView = new TextView(DislikeDialog.this.getContext());
            textView.setPadding(40, 40, 40,40);

            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            FilterWord word = (FilterWord) getItem(position);
            String text = "";
            if (word != null) {
                text = word.getName();
            } else {
                // A null item shows a fixed fallback label instead of empty text.
                text = "不喜欢";
            }
            textView.setText(text);
            return textView;
        }
    }
}
