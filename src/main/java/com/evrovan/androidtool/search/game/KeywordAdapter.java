/*
 * Feeds a RecyclerView of keyword rows from an internal list and reports taps back as plain
 * strings. setKeywords fills the list, the caller then notifies the adapter, and each row's click
 * handler passes the row's current text to the OnTextClickListener given to the constructor.
 */
package com.evrovan.androidtool.search.game;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {
	
	private OnTextClickListener listener;
	private Context context;
	private List<String> keywords = new ArrayList<String>();
	
	public interface OnTextClickListener{
		public void onTextClick(String text);
	}
	
	class KeywordViewHolder extends RecyclerView.ViewHolder {
		
		TextView keywordText;

		/**
		 * The handler reads keywordText when the click happens rather than capturing a keyword, so
		 * a recycled holder reports whatever onBindViewHolder last bound to it.
		 */
		public KeywordViewHolder(View view, final OnTextClickListener listener) {
			super(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CharSequence cs = keywordText.getText();
					if(cs != null){
						listener.onTextClick(cs.toString());
					}
					
				}
			});
			keywordText = (TextView)view.findViewById(R.id.search_keyword_item);
		}
	}
	
	public KeywordAdapter(Context context, OnTextClickListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Copies into the adapter's own list, and null simply empties it. It does not notify, so
	 * callers must call notifyDataSetChanged afterwards.
	 */
	public void setKeywords(List<String> keywords) {
		this.keywords.clear();
		if(keywords != null) {
			this.keywords.addAll(keywords);
		}
	}
	
	@Override
	public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.search_keyword_item, null);
        return new KeywordViewHolder(view, listener);
	}

	@Override
	public void onBindViewHolder(KeywordViewHolder holder, int position) {
		String keyword = keywords.get(position);
		holder.keywordText.setText(keyword);
	}

	@Override
	public int getItemCount() {
		return keywords.size();
	}

}
