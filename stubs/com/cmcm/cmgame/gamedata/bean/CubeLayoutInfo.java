// Stand-in for the mini-game SDK: one entry of a cube page layout (parsed with Gson).
package com.cmcm.cmgame.gamedata.bean;

/** The entry's id (key of its card data) and its view kind, such as "flow_ad" or "card_half". */
public class CubeLayoutInfo {
    private String id;
    private String view;

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }
}
