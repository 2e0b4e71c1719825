/*
 * Presenter with an empty bindData. HalfCardHolder reads its data from the cache in bind instead.
 */
package com.cmcm.cmgame.cube.halfcard;

import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.cube.CubeView;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

class HalfCardPresenter extends BasePresenter<CubeView> {

    public HalfCardPresenter(CubeView cubeView) {
        super(cubeView);
    }

    @Override
    public void bindData(CubeLayoutInfo bean, int position) {

    }
}
