// Stand-in for the mini-game SDK: presenter of one card on a cube page.
package com.cmcm.cmgame.common.presenter;

import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.cube.CubeView;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

/** Holds its card view and the page adapter; bindData fills the view for one layout entry. */
public abstract class BasePresenter<V extends CubeView> {
    private final V view;
    private CubeAdapter cubeAdapter;

    public BasePresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public CubeAdapter getCubeAdapter() {
        return cubeAdapter;
    }

    public void setCubeAdapter(CubeAdapter cubeAdapter) {
        this.cubeAdapter = cubeAdapter;
    }

    public abstract void bindData(CubeLayoutInfo layoutInfo, int position);
}
