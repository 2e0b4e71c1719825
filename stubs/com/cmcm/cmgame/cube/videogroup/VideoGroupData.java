// Stand-in for the mini-game SDK: data of the video group card (parsed with Gson).
package com.cmcm.cmgame.cube.videogroup;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** "scale" is "width:height" text and "data" holds the video tiles. */
public class VideoGroupData extends BaseCardDescInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("scale")
    private String scale;
    @SerializedName("data")
    private List<VideoItem> items;

    public String getTitle() {
        return title;
    }

    public String getScale() {
        return scale;
    }

    public List<VideoItem> getItems() {
        return items;
    }

    /** One video tile: its title, cover image and the address it opens. */
    public static class VideoItem {
        @SerializedName("title")
        private String title;
        @SerializedName("cover")
        private String cover;
        @SerializedName("target")
        private String target;

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getTarget() {
            return target;
        }
    }
}
