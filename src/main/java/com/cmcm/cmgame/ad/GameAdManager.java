/*
 * Coordinates one game's ads: reward video, banner, and interaction ads that are either a real
 * interaction ad or a full-screen video. Construction resolves the ad ids and reads per-game
 * config. Each kind is then loaded ahead of time and shown later through the matching load and
 * show methods, which hand off to helper loaders created lazily and reused. Nearly every path
 * first checks that the activity is alive, so once release nulls the activity those calls return
 * early. The reward flow shares the callback field and rewardVideoAd with defaultRewardListener,
 * which forwards SDK events and triggers the next load when a video closes.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.TTRdVideoObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.ad.cache.RewardAdCache;
import com.cmcm.cmgame.activity.ActivityBannerAd;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.RandomUtils;
import com.cmcm.cmgame.utils.X5Utils;

public class GameAdManager {

    private Activity activity;
    private String gameName;
    private String rewardVideoId;
    private String fullScreenId;
    private String interactionId;
    private String gameId;
    private TTVfNative vfNative;

    private TTRdVideoObject rewardVideoAd;
    private TTRdVideoObject.RdVrInteractionListener rewardListener;

    /**
     * Callback of the latest showRewardAd call; defaultRewardListener and the full-screen wrapper
     * read this field when each event arrives, not when the show began.
     */
    private AdCallback callback;
    private FullVideoAdLoader fullScreenAd;
    private ActivityBannerAd bannerAd;
    private InteractionExpressAd interactionAd;
    private ViewGroup bannerContainer;
    private ViewGroup interactionContainer;

    private NativeInterstitialAd containerInteractionAd;
    private ExpressBannerAd expressBanner;
    /**
     * Percentage deciding which interaction ad is tried first; values of 0 or less and 100 or more
     * select a single kind.
     */
    private int interactionProbability;
    /**
     * Flags read from config where 1 means enabled; both default to 1.
     */
    private int nativeBannerEnabled, expressBannerEnabled;
    private boolean x5ShowAd = false;

    public GameAdManager(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer,
            ViewGroup interactionAdContainer) {
        initAd(activity, gameInfo, bannerContainer, interactionAdContainer);
    }

    /**
     * Ids and containers are stored before the activity check, so a dead activity still leaves
     * them set. The probability, flags and native factory then keep their defaults of 0, false and
     * null.
     */
    private void initAd(Activity activity, GameInfo gameInfo, ViewGroup bannerContainer,
        ViewGroup interactionAdContainer) {
        this.activity = activity;
        this.gameName = gameInfo.getName();
        this.gameId = gameInfo.getGameId();
        loadAdIds(gameInfo);
        this.bannerContainer = bannerContainer;
        this.interactionContainer = interactionAdContainer;

        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "initAd error activity is null");
            return;
        }

        interactionProbability = ConfigUtils.getValue(gameId, "interaction_ad_probability", 0, int.class);
        nativeBannerEnabled = ConfigUtils.getValue(gameId, "show_native_banner", 1, int.class);
        expressBannerEnabled = ConfigUtils.getValue(gameId, "show_express_banner", 1, int.class);
        // Ads in the X5 case require both X5 being enabled and the per-game switch, which defaults
        // to true.
        x5ShowAd = X5Utils.isX5Enabled() && ConfigUtils.getValue(gameId, "isx5showad", true, boolean.class);
        GameLog.info("gamesdk_TTGameAd", "initAd gameId: " + gameId + " mInteractionAdProbability: " + interactionProbability +
                " mShowNativeBanner: " + nativeBannerEnabled + " mShowExpressBanner: " + expressBannerEnabled
                + " mIsX5ShowAD" + '\uFF1A' + x5ShowAd);

        // A failed factory creation leaves vfNative null; loadRewardAd then logs and returns
        // without requesting.
        try {
            vfNative = TTVfSdk.getVfManager().createVfNative(this.activity);
        } catch (Exception e) {
            Log.e("TAG", "context", e);
            ErrorReporter.report("createVfNative-游戏激励视频", 0, e.getMessage());
        }

        // If the id is still empty after loadAdIds, the global reward id is read once more.
        if (TextUtils.isEmpty(rewardVideoId)) {
            rewardVideoId = GameDataConfig.getRewardVideoId();
        }
        // Field initializers run before the constructor body, so defaultRewardListener already
        // exists here. With no reward id, rewardListener stays null and cached ads get no
        // listener.
        if (!TextUtils.isEmpty(rewardVideoId) && rewardListener == null) {
            rewardListener = defaultRewardListener;
        }
    }

    /**
     * Each of the three ids is chosen on its own: the game's extension value wins when it is
     * non-empty, and otherwise the global config value is used. With no game info, all three come
     * from global config.
     */
    private void loadAdIds(GameInfo gameInfo) {
        if (gameInfo == null) {
            rewardVideoId = GameDataConfig.getRewardVideoId();
            fullScreenId = GameDataConfig.getFullVideoId();
            interactionId = GameDataConfig.getExpressInteractionId();
            return;
        }

        String rewardVideoID = null;
        if (gameInfo.getH5Extend() != null) {
            rewardVideoID = gameInfo.getH5Extend().getRewardVideoID();
        }
        if (TextUtils.isEmpty(rewardVideoID)) {
            rewardVideoId = GameDataConfig.getRewardVideoId();
        } else {
            rewardVideoId = rewardVideoID;
        }

        String fullScreenAdID = null;
        if (gameInfo.getH5Extend() != null) {
            fullScreenAdID = gameInfo.getH5Extend().getFullVideoID();
        }
        if (TextUtils.isEmpty(fullScreenAdID)) {
            fullScreenId = GameDataConfig.getFullVideoId();
        } else {
            fullScreenId = fullScreenAdID;
        }

        String interactionAdID = null;
        if (gameInfo.getH5Extend() != null) {
            interactionAdID = gameInfo.getH5Extend().getExpressInteractionID();
        }
        if (TextUtils.isEmpty(interactionAdID)) {
            interactionId = GameDataConfig.getExpressInteractionId();
        } else {
            interactionId = interactionAdID;
        }
    }

    /**
     * Does nothing once the activity is gone. With no reward id, it reports event 28 and stops.
     */
    public void loadRewardAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadRewardAd activity destroyed");
            return;
        }
        GameLog.debug("gamesdk_TTGameAd", "loadRewardAd mRewardVideoADId: " + rewardVideoId);
        if (TextUtils.isEmpty(rewardVideoId)) {
            reportRewardEvent((byte) 28);
            return;
        }

        // An ad already held in the shared cache is attached at once without a network request.
        TTRdVideoObject rewardVideoADInfo = RewardAdCache.getInstance().peek();
        if (null != rewardVideoADInfo) {
            GameLog.debug("gamesdk_TTGameAd", "loadRewardAd peek return");
            cacheRewardAd(rewardVideoADInfo);
            return;
        }

        GameLog.debug("gamesdk_TTGameAd", "loadRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);

        VfSlot adSlot = new VfSlot.Builder()
            .setCodeId(rewardVideoId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setRewardName("增加玩游戏次数")
            .setRewardAmount(1)
            .setUserID("")
            .setMediaExtra("")
            .setOrientation(1)
            .setExpressViewAcceptedSize(500, 500)
            .build();

        if (vfNative == null) {
            GameLog.error("gamesdk_TTGameAd", "loadRewardAd init mTTAdNative is null");
            return;
        }

        // The ad is attached to this manager only when it loads; showRewardAd before then takes
        // the fallback path.
        vfNative.loadRdVideoVr(adSlot, new TTVfNative.RdVideoVfListener() {

            @Override
            public void onError(int code, String message) {
                GameLog.error("gamesdk_TTGameAd", "loadRewardAd onError code: " + code + " message: " + message);
                reportRewardEvent((byte) 21);
                ErrorReporter.report("onError-游戏激励视频", code, message);
                // On a load error, a full-screen video is loaded when the replace switch is on, so
                // showRewardAd can substitute it. Config errors are caught and only logged.
                try {
                    Boolean replaceRewardADSwitch = ConfigUtils.getValue("", "replace_rewardvideo", false, boolean.class);
                    if (replaceRewardADSwitch) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    GameLog.error("gamesdk_TTGameAd", "loadRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRdVideoCached() {
                GameLog.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoCached");
            }

            @Override
            public void onRdVideoVrLoad(TTRdVideoObject ttRdVideoObject) {
                GameLog.debug("gamesdk_TTGameAd", "loadRewardAd onRewardVideoAdLoad");
                // The ad goes into the shared cache first, so another manager can peek it; onShow
                // removes it again.
                RewardAdCache.getInstance().put(ttRdVideoObject);
                cacheRewardAd(ttRdVideoObject);
            }
        });
    }

    /**
     * Called from both the cache path and the load path; it replaces any earlier ad and attaches
     * rewardListener, which may be null.
     */
    private void cacheRewardAd(TTRdVideoObject ttRewardVideoAd) {
        rewardVideoAd = ttRewardVideoAd;
        rewardVideoAd.setRdVrInteractionListener(rewardListener);
    }

    /**
     * Shows the loaded reward video. Without one, a full-screen video may be shown
     * instead when the replace switch is on, and the reward video is reloaded.
     *
     * @return whether an ad was shown
     */
    public boolean showRewardAd(AdCallback adCallback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showTTRewardAd activity destroyed");
            return false;
        }

        callback = adCallback;
        if (null != callback) {
            callback.setAdSource("穿山甲");
        }

        // With nothing loaded, the return value is whether a substitute full-screen video was
        // shown. A reload is always started, and event 4 is always reported.
        if (null == rewardVideoAd) {
            boolean replaceRewardADSwitch = ConfigUtils.getValue("", "replace_rewardvideo", false, boolean.class);
            boolean showFullScreenAdRes = false;
            if (replaceRewardADSwitch) {
                //替换开关为true，尝试展示全屏视频
                showFullScreenAdRes = showFullScreenAd(true, new AdCallback() {

                    String title;

                    @Override
                    public void setAdSource(String title) {
                        this.title = title;
                    }

                    @Override
                    public void onAdClose() {
                        if (null != callback) {
                            callback.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoEnd() {
                        if (null != callback) {
                            callback.onVideoEnd();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        if (null != callback) {
                            callback.onAdShow();
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (null != callback) {
                            callback.onVideoError();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (null != callback) {
                            callback.onSkippedVideo();
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (null != callback) {
                            callback.onAdClick();
                        }
                    }
                });
            }
            GameLog.info("gamesdk_TTGameAd", "showTTRewardAd replaceRewardADSwitch: " + replaceRewardADSwitch
                    + " showFullScreenAdRes: " + showFullScreenAdRes);

            reportRewardEvent((byte) 4);
            loadRewardAd();
            return showFullScreenAdRes;
        }

        // Events from this showing arrive through the listener attached in cacheRewardAd.
        rewardVideoAd.showRdVideoVr(activity);
        return true;
    }

    /**
     * The two flags belong to one showing: onShow resets them, and onClose reads them to decide
     * whether to report an unfinished video.
     */
    private TTRdVideoObject.RdVrInteractionListener defaultRewardListener = new TTRdVideoObject.RdVrInteractionListener() {

        boolean hadPlayComplete = false;
        boolean hadClickBar = false;

        @Override
        public void onShow() {
            hadPlayComplete = false;
            hadClickBar = false;
            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);
            reportRewardEvent((byte) 1);
            if (null != callback) {
                callback.onAdShow();
            }
            // Removing the shown ad from the cache stops a later peek from handing the same ad out
            // again.
            RewardAdCache.getInstance().remove(rewardVideoAd);
        }

        @Override
        public void onVideoBarClick() {
            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onAdVideoBarClick");
            // The first click in a showing reports event 5 and every click reports event 2; two
            // clicks give 5, 2, 2.
            if (!hadClickBar) {
                reportRewardEvent((byte) 5);
            }
            hadClickBar = true;
            reportRewardEvent((byte) 2);
            if (null != callback) {
                callback.onAdClick();
            }
        }

        @Override
        public void onClose() {
            // The flag counts only when the host is an H5GameActivity; it is cleared here so it
            // applies to a single close.
            boolean clearTTRewardFlag = (activity instanceof H5GameActivity) && ((H5GameActivity)activity).getClearTTRewardFlag();

            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onAdClose clearTTRewardFlag: " + clearTTRewardFlag);
            if (clearTTRewardFlag) {
                ((H5GameActivity)activity).setClearTTRewardFlag(false);
                reportRewardEvent((byte) 29);
                if (null != callback ) {
                    callback.onAdClose();
                }
            } else {
                reportRewardEvent((byte) 20);
                if (null != callback) {
                    callback.onAdClose();
                }
                // Without onVideoComplete or onRdVerify during this showing, event 27 is reported
                // and the callback gets onVideoEnd after onAdClose.
                if (!hadPlayComplete) {
                    reportRewardEvent((byte) 27);
                    if (null != callback) {
                        callback.onVideoEnd();
                    }
                }
            }

            // The closed ad is detached and dropped before the reload, so the next show waits for
            // a fresh or cached ad.
            if (rewardVideoAd != null) {
                rewardVideoAd.setRdVrInteractionListener(null);
                rewardVideoAd = null;
            }
            loadRewardAd();
        }

        @Override
        public void onVideoComplete() {
            hadPlayComplete = true;
            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoComplete");
            reportRewardEvent((byte) 22);
            if (null != callback) {
                callback.onVideoEnd();
            }

        }

        @Override
        public void onVideoError() {
            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onVideoError");
            reportRewardEvent((byte) 26);
            if (null != callback) {
                callback.onVideoError();
            }}

        @Override
        public void onRdVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
            // A reward verification counts as a completed play for the close check, even if
            // onVideoComplete never fires.
            hadPlayComplete = true;
            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd onRewardVerify verify: " + rewardVerify +
                " amount: " + rewardAmount + " name: " + rewardName);
            reportRewardEvent((byte) 23);
        }

        @Override
        public void onSkippedVideo() {
            GameLog.debug("gamesdk_TTGameAd", "rewardVideoAd has onSkippedVideo");
            reportRewardEvent((byte) 25);
            if (null != callback) {
                callback.onSkippedVideo();
            }
        }
    };

    /**
     * The template banner is preferred when its id exists and either its flag is 1 or X5 ads are
     * on; otherwise the native banner loads if its id exists and its flag is 1. Each helper is
     * created once and bound to bannerContainer.
     */
    public void loadBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadBannerAd activity destroyed");
            return;
        }
        String bannerCodeId = GameDataConfig.getExpressBannerId();
        if (!TextUtils.isEmpty(bannerCodeId) && (expressBannerEnabled == 1 || x5ShowAd)) {
            if (expressBanner == null) {
                expressBanner = new ExpressBannerAd(activity);
                expressBanner.setContainer(bannerContainer);
            }
            expressBanner.loadBanner(bannerCodeId, gameName, gameId);
        } else {
            String interactiveBannerCodeId = GameDataConfig.getNativeBannerId();
            if (!TextUtils.isEmpty(interactiveBannerCodeId) && nativeBannerEnabled == 1) {
                if (bannerAd == null) {
                    bannerAd = new ActivityBannerAd();
                    bannerAd.setContainer(bannerContainer);
                }
                bannerAd.loadBanner(interactiveBannerCodeId, gameName, gameId);
            }
        }
    }

    public boolean showBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showBannerAd activity destroyed");
            return false;
        }

        // Only the helper created first is used. When none exists, this starts a load and returns
        // false, so the caller must show again later.
        if (expressBanner != null) {
            return expressBanner.showBanner();
        } else if (bannerAd != null) {
            return bannerAd.showBanner();
        } else {
            loadBannerAd();
            return false;
        }
    }

    public void hideBannerAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "hideBannerAd activity destroyed");
            return;
        }

        if (expressBanner != null) {
            expressBanner.hideBanner();
        } else if (bannerAd != null) {
            bannerAd.hideBanner();
        } else {
            // With no banner helper yet, the container is hidden directly.
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A probability strictly between 0 and 100 loads both kinds, so whichever one
     * showInteractionAd picks can already be ready.
     */
    public void loadInteractionAd() {
        if (interactionProbability >= 100) {
            loadRealInteractionAd();
        } else if (interactionProbability <= 0) {
            loadFullScreenAd();
        } else {
            loadRealInteractionAd();
            loadFullScreenAd();
        }
    }

    public boolean showInteractionAd() {
        if (interactionProbability >= 100) {
            return showRealInteractionAd();
        } else if (interactionProbability <= 0) {
            return showFullScreenAdWithoutCallback();
        } else {
            // A draw no higher than the probability tries the real interaction ad first, and any
            // other draw tries the full-screen video first; each falls back to the other. With
            // probability 30, a draw of 30 tries the real ad first and 31 tries the full-screen
            // video.
            int rate = RandomUtils.nextInt(100);
            if (rate <= interactionProbability) {
                if (!showRealInteractionAd()) {
                    return showFullScreenAdWithoutCallback();
                }
                return true;
            } else {
                if (!showFullScreenAdWithoutCallback()) {
                    return showRealInteractionAd();
                }
                return true;
            }
        }
    }

    private boolean loadRealInteractionAd() {
        GameLog.debug("gamesdk_TTGameAd", "loadInteractionAd");
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadRealInteractionAd activity destroyed");
            return false;
        }

        // The template interaction ad is used only when its id exists and X5 ads are on; otherwise
        // the native interstitial, with the global id, needs interactionContainer.
        if (!TextUtils.isEmpty(interactionId) && x5ShowAd) {
            if (interactionAd == null) {
                interactionAd = new InteractionExpressAd(activity);
            }
            interactionAd.loadInteraction(interactionId, gameName, gameId);
        } else {
            if (interactionContainer == null) {
                GameLog.info("gamesdk_TTGameAd", "loadInteractionAd error mInteractionAdContainer is null");
                return false;
            }
            String interactiveCodeId = GameDataConfig.getInteractionId();
            if (TextUtils.isEmpty(interactiveCodeId)) {
                return false;
            }
            if (containerInteractionAd == null) {
                containerInteractionAd = new NativeInterstitialAd(interactionContainer);
            }
            // An exception from the native load is only logged, and true is still returned.
            try {
                containerInteractionAd.load(interactiveCodeId, gameName, gameId);
            } catch (Exception e) {
                Log.e("TAG", "context", e);
            }
        }
        return true;
    }

    private boolean showRealInteractionAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showRealInteractionAd activity destroyed");
            return false;
        }
        // When the template interaction ad exists, the result of its showAd is not checked and
        // true is returned.
        if (interactionAd != null) {
            interactionAd.showAd();
        } else if (containerInteractionAd != null) {
            return containerInteractionAd.show(activity);
        } else {
            // With no interaction helper created yet, a load starts and false is returned.
            GameLog.info("gamesdk_TTGameAd", "showTrulyInteractionAd fail to reload InteractionAd");
            loadRealInteractionAd();
            return false;
        }
        return true;
    }

    public boolean isRealInteractionReady() {
        // True only when a native interstitial exists and its hide() returns true.
        if (containerInteractionAd != null && containerInteractionAd.hide()) {
            return true;
        }
        return false;
    }

    private void loadFullScreenAd() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "loadFullScreenAD activity destroyed");
            return;
        }
        if (TextUtils.isEmpty(fullScreenId)) {
            GameLog.info("gamesdk_TTGameAd", "loadFullScreenAD fullScreenAdID is null");
            return;
        }
        // The full-screen loader is created once and reused for every later load.
        if (fullScreenAd == null) {
            fullScreenAd = new FullVideoAdLoader(activity);
        }
        fullScreenAd.loadAd(fullScreenId, gameName, gameId);
    }

    private boolean showFullScreenAdWithoutCallback() {
        return showFullScreenAd(false, null);
    }

    /**
     * reportRewardAdResult and adCallback pass unchanged to the loader. Without a loader, one is
     * loaded and false is returned.
     */
    private boolean showFullScreenAd(boolean reportRewardAdResult, AdCallback adCallback) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            GameLog.info("gamesdk_TTGameAd", "showFullScreenAD activity destroyed");
            return false;
        }
        if (fullScreenAd != null) {
            boolean showRes = fullScreenAd.showAd(reportRewardAdResult, adCallback);
            GameLog.info("gamesdk_TTGameAd", "showFullScreenAD showRes: " + showRes);
            return showRes;
        }

        GameLog.info("gamesdk_TTGameAd", "showFullScreenAD fail to reload fullScreeAd");
        loadFullScreenAd();
        return false;
    }

    /**
     * Events carry the reward video id resolved at construction, or later by the fallback in
     * initAd.
     */
    private void reportRewardEvent(byte action) {
        new ReportEvent().report(gameName, rewardVideoId, "", action,
                "游戏激励视频", gameName, "激励视频",
                "穿山甲");
    }

    /**
     * Nulling the activity makes the activity checks fail from now on, so most later calls return
     * early. Each helper is released and dropped, and the current reward ad loses its listener.
     */
    public void release() {
        activity = null;
        vfNative = null;
        rewardListener = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.setRdVrInteractionListener(null);
            rewardVideoAd = null;
        }
        if (fullScreenAd != null) {
            fullScreenAd.release();
            fullScreenAd = null;
        }
        if (expressBanner != null) {
            expressBanner.release();
            expressBanner = null;
        }
        if (interactionAd != null) {
            interactionAd.release();
            interactionAd = null;
        }
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        if (containerInteractionAd != null) {
            containerInteractionAd.release();
            containerInteractionAd = null;
        }
    }
}
