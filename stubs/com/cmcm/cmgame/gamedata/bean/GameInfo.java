// Stand-in for the mini-game SDK: one game of the game list (parsed with Gson).
package com.cmcm.cmgame.gamedata.bean;

/** Name, id, square icon and the game's own ad ids (h5Extend, may be absent). */
public class GameInfo {
    private String name;
    private String gameId;
    private String iconUrlSquare;
    private H5Extend h5Extend;

    public String getName() {
        return name;
    }

    public String getGameId() {
        return gameId;
    }

    public String getIconUrlSquare() {
        return iconUrlSquare;
    }

    public H5Extend getH5Extend() {
        return h5Extend;
    }

    /** Ad ids a game sets for itself; an empty one means the global id is used. */
    public static class H5Extend {
        private String rewardVideoID;
        private String fullVideoID;
        private String expressInteractionID;

        public String getRewardVideoID() {
            return rewardVideoID;
        }

        public String getFullVideoID() {
            return fullVideoID;
        }

        public String getExpressInteractionID() {
            return expressInteractionID;
        }
    }
}
