// Stand-in for the mini-game SDK: ad ids and ad sizes read from the setup configuration.
package com.cmcm.cmgame.gamedata;

/**
 * Reads the ad ids the host put into the setup configuration; the game list's feed slots come
 * from the loaded list ("ads"). Slots neither names (and all ad sizes) are null, so callers fall
 * back to their defaults.
 */
public final class GameDataConfig {
    private GameDataConfig() {
    }

    /** Width and height of an express ad, in dp. */
    public static class AdSize {
        private final int width;
        private final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static a_2.d ttConfig() {
        a_2 config = com.cmcm.cmgame.a_2.getConfig();
        return config == null ? null : config.getTtAdConfig();
    }

    public static String getRewardVideoId() {
        return ttConfig() == null ? null : ttConfig().getRewardVideoId();
    }

    public static String getExpressInteractionId() {
        return ttConfig() == null ? null : ttConfig().getExpressInteractionId();
    }

    public static String getExpressBannerId() {
        a_2 config = com.cmcm.cmgame.a_2.getConfig();
        return config == null || config.getGameAdConfig() == null ? null : config.getGameAdConfig().getBannerId();
    }

    public static String getFullVideoId() {
        return null;
    }

    public static String getNativeBannerId() {
        return null;
    }

    /** The in-game interstitial the host set up, drawn by the SDK in the game screen. */
    public static String getInteractionId() {
        a_2 config = com.cmcm.cmgame.a_2.getConfig();
        return config == null || config.getGameAdConfig() == null ? null : config.getGameAdConfig().getExpressInteractionId();
    }

    /** The game list's feed ad (the same slot as getGameListFeedId). */
    public static String getFeedAdId() {
        return getGameListFeedId();
    }

    /** The game list's template feed ad (the same slot as getGameListExpressFeedId). */
    public static String getExpressFeedAdId() {
        return getGameListExpressFeedId();
    }

    public static String getGameListFeedId() {
        return com.cmcm.cmgame.a_2.getAdSlot("game_list_feed_id");
    }

    public static String getGameListExpressFeedId() {
        return com.cmcm.cmgame.a_2.getAdSlot("game_list_express_feed_id");
    }

    public static String getGdtAppId() {
        return null;
    }

    public static AdSize getExpressBannerSize() {
        return null;
    }

    public static AdSize getExpressAdSize() {
        return null;
    }

    public static AdSize getGameExitExpressSize() {
        return null;
    }

    public static AdSize getGameListExpressSize() {
        return null;
    }
}
