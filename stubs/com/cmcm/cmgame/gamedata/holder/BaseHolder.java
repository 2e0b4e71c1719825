// Stand-in for the mini-game SDK: view holder of one card on a cube page.
package com.cmcm.cmgame.gamedata.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

/** Creates its presenter on the first bind and hands each bind to it. */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    private BasePresenter presenter;

    public BaseHolder(@NonNull View itemView) {
        super(itemView);
    }

    protected abstract BasePresenter createPresenter();

    public void bind(CubeLayoutInfo layoutInfo, CubeAdapter cubeAdapter, int position) {
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (presenter != null) {
            presenter.setCubeAdapter(cubeAdapter);
            presenter.bindData(layoutInfo, position);
        }
    }

    /** Drops what the card holds when it leaves the page; nothing by default. */
    public void release() {
    }
}
