// Stand-in for the mini-game SDK: the view of the video group card.
package com.cmcm.cmgame.cube.videogroup;

import com.cmcm.cmgame.cube.CubeView;

import java.util.List;

/** Shows a title over a row of video tiles drawn at width:height ratio. */
public interface VideoGroupView extends CubeView {
    void setTitle(String title);

    void setItems(List<VideoGroupData.VideoItem> items);

    void updateRatio(int width, int height);
}
