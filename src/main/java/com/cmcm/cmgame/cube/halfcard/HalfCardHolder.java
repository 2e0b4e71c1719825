/*
 * Shows a card group as a two-column grid. On bind it reads the group's data straight from
 * CubeDataCache rather than through the presenter, whose bindData is empty. bind first parses the
 * width:height scale into the adapter's ratio, then passes the cube adapter and card id. It sets
 * the items last, so the refresh that follows uses all of them.
 */
package com.cmcm.cmgame.cube.halfcard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.cube.CubeView;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.cache.CubeDataCache;
import com.cmcm.cmgame.gamedata.holder.BaseHolder;
import com.cmcm.cmgame.utils.PercentController;

public class HalfCardHolder extends BaseHolder implements CubeView {

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    private HalfCardAdapter adapter;


    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    protected HalfCardHolder(@NonNull View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        Context context = itemView.getContext();
        recyclerView = itemView.findViewById(R.id.cmgame_sdk_item_recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Two cards per row. Spacing passes the card margin dimension as both PercentController
        // arguments.
        int columCount = 2;
        layoutManager = new GridLayoutManager(context, columCount);
        recyclerView.setLayoutManager(layoutManager);

        int itemDecorationWidth = context.getResources().getDimensionPixelOffset(R.dimen.cmgame_sdk_video_card_margin);
        recyclerView.addItemDecoration(new PercentController(itemDecorationWidth, itemDecorationWidth));

        adapter = new HalfCardAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void bind(CubeLayoutInfo layoutInfo, CubeAdapter cubeClickListener, int position) {
        super.bind(layoutInfo, cubeClickListener, position);

        // Data is looked up by the cube id and this layout's id. When nothing is cached the method
        // returns, and the grid keeps whatever it showed before.
        HalfCardInfo result = (HalfCardInfo) CubeDataCache.getInstance().getCardData(cubeClickListener.getCubeId(), layoutInfo.getId());
        if(result == null) {
            return;
        }
        
        GameLog.info("VideoGroupHolder", "onResult() called with: result = [" + result + "]");
        refreshScale(result);

        adapter.setCubeAdapter(cubeClickListener);
        adapter.setFeedId(layoutInfo.getId());
        adapter.setItems(result.getItems());
    }


    /**
     * Parses a scale of the form "width:height". "16:9" gives a ratio of about 1.78. "16" alone
     * yields height 0, which updateRatio ignores. A null scale or a non-numeric part throws and is
     * only logged, leaving the old ratio.
     */
    private void refreshScale(HalfCardInfo result) {
        if (result == null)
            return;
        try {
            // 比例格式为 "宽:高"，缺少高度时按 0 处理
            String[] scale = result.getScale().split(":");
            String pictureScale = scale[0];
            String heightScale = scale.length >= 2 ? scale[1] : "0";
            int width = Integer.parseInt(pictureScale);
            int height = Integer.parseInt(heightScale);
            adapter.updateRatio(width, height);
        } catch (Exception e) {
            GameLog.error("VideoGroupHolder", "BannerCardItemPresenter#refreshScale", e);
        }

    }

    /**
     * The presenter does no binding; bind above does the work.
     */
    protected HalfCardPresenter buildPresenter() {
        return new HalfCardPresenter(this);
    }
}
