// Stand-in for the mini-game SDK: makes the view holders of one kind of card.
package com.cmcm.cmgame.common.adapter.provider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.cube.CubeAdapter;

/** Says which layout entries it handles (isMatch), their item layout and their holder. */
public abstract class BaseProvider {
    protected final CubeAdapter cubeAdapter;

    public BaseProvider(CubeAdapter cubeAdapter) {
        this.cubeAdapter = cubeAdapter;
    }

    public abstract int getLayoutId();

    /** The item view of one card: getLayoutId() inflated into the page. */
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public abstract RecyclerView.ViewHolder createViewHolder(View itemView);

    public abstract boolean isMatch(Object data, int position);
}
