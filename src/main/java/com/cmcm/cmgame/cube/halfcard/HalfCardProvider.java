/*
 * Registers the card group row type. Layout items whose view string is "card_half" are matched,
 * inflated from the group item layout and given a HalfCardHolder.
 */
package com.cmcm.cmgame.cube.halfcard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.adapter.provider.BaseProvider;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class HalfCardProvider extends BaseProvider {

    public HalfCardProvider(CubeAdapter cubeAdapter) {
        super(cubeAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_item_view_group;
    }

    public boolean accepts(CubeLayoutInfo info, int position) {
        return "card_half".equals(info.getView());
    }

    public HalfCardHolder createHolder(View itemView) {
        return new HalfCardHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View viewType) {
        return createHolder(viewType);
    }

    @Override
    public boolean isMatch(Object data, int position) {
        // Casts without checking, so data must be a CubeLayoutInfo. A null view string simply
        // fails to match.
        return accepts((CubeLayoutInfo) data, position);
    }
}
