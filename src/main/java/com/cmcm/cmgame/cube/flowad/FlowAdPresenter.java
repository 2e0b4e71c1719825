/*
 * Presenter for FlowAdView that ignores the layout data and asks the view to load an ad for the
 * bound position.
 */
package com.cmcm.cmgame.cube.flowad;

import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

class FlowAdPresenter extends BasePresenter<FlowAdView> {

    FlowAdPresenter(FlowAdView cubeView) {
        super(cubeView);
    }

    @Override
    public void bindData(CubeLayoutInfo layoutInfo, int position) {
        getView().loadAd(position);
    }
}
