/*
 * Gson model for a card group: a scale string in "width:height" form and a list of cards under the
 * JSON key "data". Each card has image URLs, texts, button text under the key "button_text", and a
 * target passed to TargetRouter. Fields absent from the JSON stay null, and HalfCardAdapter checks
 * the title, button text and icon for that.
 */
package com.cmcm.cmgame.cube.halfcard;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HalfCardInfo extends BaseCardDescInfo {
    @SerializedName("scale")
    private String scale;
    @SerializedName("data")
    private List<HalfCardItem> items;

    public String getScale() {
        return scale;
    }

    public List<HalfCardItem> getItems() {
        return items;
    }

    /**
     * One card; any of its fields may be missing from the JSON.
     */
    public static class HalfCardItem {
        @SerializedName("background")
        private String background;
        @SerializedName("icon")
        private String icon;
        @SerializedName("title")
        private String title;
        @SerializedName("subtitle")
        private String subtitle;
        @SerializedName("button_text")
        private String buttonText;
        @SerializedName("target")
        private String target;

        public String getBackground() {
            return background;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getTarget() {
            return target;
        }
    }
}
