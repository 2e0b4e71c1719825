// Stand-in for the mini-game SDK: the adapter of a cube page (a tab of cards).
package com.cmcm.cmgame.cube;

/** Names the cube page its cards are bound for: the cube (page data) id and the tab id. */
public class CubeAdapter {
    private final String cubeId;
    private final String tabId;

    public CubeAdapter(String cubeId, String tabId) {
        this.cubeId = cubeId;
        this.tabId = tabId;
    }

    public String getCubeId() {
        return cubeId;
    }

    public String getTabId() {
        return tabId;
    }
}
