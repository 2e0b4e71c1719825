package com.evrovan.androidtool.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A RecyclerView that lets touches outside its items through to the views behind it. */
public class TransRecyclerView extends RecyclerView {

    public TransRecyclerView(Context context) {
        super(context);
    }

    public TransRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TransRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View child = findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return false;
            }
        }
        return super.onTouchEvent(e);
    }
}
