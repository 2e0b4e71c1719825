// Stand-in for the mini-game SDK: its setup configuration (app id, host, ad ids, ad odds).
package com.cmcm.cmgame.gamedata;

/** Configuration handed to {@code com.cmcm.cmgame.a_2.a(...)} at setup. */
public class a_2 {
    private String appId;
    private String appHost;
    private d ttAdConfig;
    private b_2 gameAdConfig;
    private int rewardAdProbability;
    private int expressInteractionAdProbability;

    public void a(String appId) {
        this.appId = appId;
    }

    public void b(String appHost) {
        this.appHost = appHost;
    }

    public void a(d ttAdConfig) {
        this.ttAdConfig = ttAdConfig;
    }

    public void a(b_2 gameAdConfig) {
        this.gameAdConfig = gameAdConfig;
    }

    public void a(int rewardAdProbability) {
        this.rewardAdProbability = rewardAdProbability;
    }

    public void c(int expressInteractionAdProbability) {
        this.expressInteractionAdProbability = expressInteractionAdProbability;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppHost() {
        return appHost;
    }

    public int getRewardAdProbability() {
        return rewardAdProbability;
    }

    public int getExpressInteractionAdProbability() {
        return expressInteractionAdProbability;
    }

    public d getTtAdConfig() {
        return ttAdConfig;
    }

    public b_2 getGameAdConfig() {
        return gameAdConfig;
    }

    /** TT ad slots: reward video and express interstitial. */
    public static class d {
        private String rewardVideoId;
        private String expressInteractionId;

        public void a(String rewardVideoId) {
            this.rewardVideoId = rewardVideoId;
        }

        public void e(String expressInteractionId) {
            this.expressInteractionId = expressInteractionId;
        }

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public String getExpressInteractionId() {
            return expressInteractionId;
        }
    }

    /** In-game ad slots: banner, reward video, express interstitial and splash. */
    public static class b_2 {
        private String bannerId;
        private String rewardVideoId;
        private String expressInteractionId;
        private String splashId;

        public void a(String bannerId) {
            this.bannerId = bannerId;
        }

        public void b(String rewardVideoId) {
            this.rewardVideoId = rewardVideoId;
        }

        public void c(String expressInteractionId) {
            this.expressInteractionId = expressInteractionId;
        }

        public void f(String splashId) {
            this.splashId = splashId;
        }

        public String getBannerId() {
            return bannerId;
        }

        public String getExpressInteractionId() {
            return expressInteractionId;
        }
    }
}
