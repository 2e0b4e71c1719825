/*
 * Registers the feed ad row type. Layout items whose view string is "flow_ad" are matched,
 * inflated from the flow ad item layout and given a FlowAdHolder.
 */
package com.cmcm.cmgame.cube.flowad;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.adapter.provider.BaseProvider;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

public class FlowAdProvider extends BaseProvider {

    public FlowAdProvider(CubeAdapter cubeAdapter) {
        super(cubeAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_item_view_flow_ad;
    }

    public boolean accepts(CubeLayoutInfo info, int position) {
        return "flow_ad".equals(info.getView());
    }

    public FlowAdHolder createHolder(View itemView) {
        return new FlowAdHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View viewType) {
        return createHolder(viewType);
    }

    @Override
    public boolean isMatch(Object data, int position) {
        // data must be a CubeLayoutInfo or the cast throws. A null view string simply does not
        // match.
        return accepts((CubeLayoutInfo) data, position);
    }
}
