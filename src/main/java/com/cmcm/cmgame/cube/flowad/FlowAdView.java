/*
 * View contract that lets FlowAdPresenter ask its holder to load an ad.
 */
package com.cmcm.cmgame.cube.flowad;

import com.cmcm.cmgame.cube.CubeView;

public interface FlowAdView extends CubeView {
    void loadAd(int position);
}
