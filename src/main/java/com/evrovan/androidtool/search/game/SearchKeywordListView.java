/*
 * A RecyclerView that reports vertical drags to an optional OnTouchMoveListener while every touch
 * event still reaches the normal scrolling code. ACTION_DOWN records the start point, and each
 * later move is measured against it.
 */
package com.evrovan.androidtool.search.game;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.androidtool.util.LogUtil;

public class SearchKeywordListView extends RecyclerView {
	
	private int downX;
	private int downY;
	
	public interface OnTouchMoveListener{
		public void onTouchMove();
	}
	
	private OnTouchMoveListener listener;

	public void setListener(OnTouchMoveListener listener) {
		this.listener = listener;
	}


	public SearchKeywordListView(Context context) {
		super(context, null);
	}
	
	public SearchKeywordListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    
    public SearchKeywordListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		
		LogUtil.d("SearchKeywordListView", ev.getAction() + "  MotionEvent.ACTION_MOVE  " + MotionEvent.ACTION_MOVE);
		// 2 is the value of MotionEvent.ACTION_MOVE, which the log line prints. The callback fires
		// on each move event past the threshold, not once per gesture. For example, after a down
		// at y=100 it fires for every move with y above 110 or below 90.
		if(ev.getAction() == 2){
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			
			// notify on a vertical move of more than 10 pixels
			if(listener != null && Math.abs(downY - moveY) > 10){
				listener.onTouchMove();
			}
		}
		
		// Always delegates to super, so the listener only observes touches and never consumes
		// them.
		return super.dispatchTouchEvent(ev);
	}
}
