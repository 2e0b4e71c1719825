// Stand-in for the mini-game SDK: makes the view holders of one kind of card.
package com.cmcm.cmgame.common.adapter.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.cmgame.cube.CubeAdapter;

/** Says which layout entries it handles (isMatch), their item layout and their holder. */
public abstract class BaseProvider {
    protected final CubeAdapter cubeAdapter;

    public BaseProvider(CubeAdapter cubeAdapter) {
        this.cubeAdapter = cubeAdapter;
    }

    public abstract int getLayoutId();

    /**
     * The item view of one card: getLayoutId() inflated into the page, or, for a layout id of 0 (a
     * card whose views its holder builds in code), an empty full-width column.
     */
    public View createView(ViewGroup parent) {
        if (getLayoutId() == 0) {
            LinearLayout column = new LinearLayout(parent.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return column;
        }
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    public abstract boolean isMatch(Object data, int position);
}
