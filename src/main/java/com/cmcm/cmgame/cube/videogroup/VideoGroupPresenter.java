/*
 * Binds a video group by reading its VideoGroupData from CubeDataCache, keyed by the cube
 * adapter's cube id and the layout id. It then pushes the ratio, the title and the items to
 * VideoGroupView, in that order.
 */
package com.cmcm.cmgame.cube.videogroup;

import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.cache.CubeDataCache;

class VideoGroupPresenter extends BasePresenter<VideoGroupView> {

    VideoGroupPresenter(VideoGroupView cubeView) {
        super(cubeView);
    }

    @Override
    public void bindData(CubeLayoutInfo layoutInfo, int position) {
        String feedId = getCubeAdapter().getCubeId();
        VideoGroupData result = (VideoGroupData) CubeDataCache.getInstance().getCardData(feedId, layoutInfo.getId());
        // Without cached data the view is left unchanged.
        if(result == null) {
            return;
        }

        loadScale(result);

        getView().setTitle(result.getTitle());
        getView().setItems(result.getItems());
    }

    /**
     * Uses the same "width:height" parsing as the card group. "4:3" gives updateRatio(4, 3), a
     * missing height becomes 0, and parse errors are logged and skipped.
     */
    private void loadScale(VideoGroupData result) {
        if (result == null) {
            return;
        }
        try {
            // 比例格式为 "宽:高"，缺少高度时按 0 处理
            String[] scale = result.getScale().split(":");
            String pictureScale = scale[0];
            String heightScale = scale.length >= 2 ? scale[1] : "0";
            int width = Integer.parseInt(pictureScale);
            int height = Integer.parseInt(heightScale);
            getView().updateRatio(width, height);
        } catch (Exception e) {
            GameLog.error("VideoGroupPresenter", "BannerCardItemPresenter#refreshScale", e);
        }
    }
}
