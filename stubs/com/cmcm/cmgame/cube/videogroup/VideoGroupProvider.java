// Stand-in for the mini-game SDK: makes the holders of the video group cards ("video_group").
package com.cmcm.cmgame.cube.videogroup;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.cmgame.common.adapter.provider.BaseProvider;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;

/** Layout entries whose view is "video_group"; the card's views are built in code. */
public class VideoGroupProvider extends BaseProvider {

    public VideoGroupProvider(CubeAdapter cubeAdapter) {
        super(cubeAdapter);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new VideoGroupHolder(itemView);
    }

    @Override
    public boolean isMatch(Object data, int position) {
        return "video_group".equals(((CubeLayoutInfo) data).getView());
    }
}
