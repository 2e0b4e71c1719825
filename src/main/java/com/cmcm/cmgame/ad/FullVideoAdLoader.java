/*
 * Loads, caches and shows one full-screen video ad at a time through the ad SDK, and reports each
 * lifecycle event. loadAd creates the native loader and slot lazily. It takes an ad from the
 * shared FullVideoCache when one is there and otherwise requests one asynchronously; either way
 * setFullVideoObject stores the ad and attaches the single interaction listener. showAd displays
 * the stored ad on the held activity, and closing it clears the ad and calls loadAd again with the
 * last ids. The loading and hasAd flags keep requests from overlapping.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.util.Log;

import com.bykv.vk.openvk.TTFullVideoObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.ad.AdCallback;
import com.cmcm.cmgame.ad.cache.FullVideoCache;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.ConfigUtils;

/**
 * 全屏视频广告加载器
 */
public class FullVideoAdLoader {

    private static final String AD_TAG = "gamesdk_FullScreen";

    private Activity activity;
    private TTFullVideoObject fullVideoObject = null;

    private VfSlot adSlot;
    private TTVfNative vfNative;
    private String adId = "";
    private String sceneName = "";
    private String gameId;
    /**
     * True from the request until the SDK answers with an error or a load; together with hasAd it
     * gates loadAd through canLoadAd.
     */
    private boolean loading = false;
    /**
     * True while an ad is stored and not yet shown; setFullVideoObject sets it, and showAd and
     * load failures clear it.
     */
    private boolean hasAd = false;

    /**
     * Each showAd call sets this, and it picks the code-type label that reportEvent and the error
     * reports use from then on.
     */
    private boolean fromSupplement = false;
    private AdCallback callback;

    public FullVideoAdLoader(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(String adID, String sceneName, String gameId) {
        if (!canLoadAd()) {
            GameLog.info(AD_TAG, "loadAd not need to load Ad and mLoading: " + loading + " mHasAd: " + hasAd);
            return;
        }
        // adID must be non-null because isEmpty is called on it; an empty id, such as the initial
        // adId when showAd runs before any load, ends the call with nothing loaded.
        if (adID.isEmpty()) {
            return;
        }
        if (vfNative == null) {
            try {
                // Built from the application context, not the held activity; if creation throws,
                // the error is reported and the call returns with vfNative still null, so the next
                // loadAd tries again.
                vfNative = TTVfSdk.getVfManager().createVfNative(AppContext.getContext());
            } catch (Exception e) {
                Log.e(AD_TAG, "context", e);
                ErrorReporter.report("createVfNative-全屏视频补量", 0, e.getMessage());
            }
            if (vfNative == null) {
                return;
            }
        }
        // The slot is rebuilt only when none exists or the id changed; the comparison needs the
        // old this.adId, which is why the fields are updated after this block.
        if (adSlot == null || !this.adId.equals(adID)) {
            adSlot = new VfSlot.Builder()
                    .setCodeId(adID)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)
                    .setExpressViewAcceptedSize(500, 500)
                    .build();
        }
        GameLog.info(AD_TAG, "loadAd mFullScreenAdID: " + adID);

        this.adId = adID;
        this.sceneName = sceneName;
        this.gameId = gameId;

        // A cached ad is used without a network request, so loading stays false while hasAd
        // becomes true.
        TTFullVideoObject cacheObject = FullVideoCache.getInstance().peek();
        if (cacheObject != null) {
            GameLog.info(AD_TAG, "loadFullScreenAd peek return");
            setFullVideoObject(cacheObject);
            return;
        }

        // Set before the async request so that canLoadAd refuses repeated loadAd calls until a
        // callback clears it.
        loading = true;
        vfNative.loadFullVideoVs(adSlot, new TTVfNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.error(AD_TAG, "loadAd onError mFullScreenAdID: " + adId + " code: " + code + " message: " + message);
                reportEvent((byte) 21);
                ErrorReporter.report("onError-" + (fromSupplement ? "全屏视频补量" : "游戏内全屏视频"), code, message);
                loading = false;
                hasAd = false;
            }

            @Override
            public void onFullVideoVsLoad(TTFullVideoObject ad) {
                GameLog.info(AD_TAG, "FullVideoAd loaded");
                loading = false;
                if (ad == null) {
                    hasAd = false;
                    return;
                }
                // The new ad goes into the shared cache, so a later loadAd can pick it up through
                // peek.
                FullVideoCache.getInstance().add(ad);
                setFullVideoObject(ad);
            }

            @Override
            public void onFullVideoCached() {
                GameLog.info(AD_TAG, "FullVideoAd video cached");
            }
        });
    }

    /**
     * Limits event 5 to the first bar click of each show; onShow resets it.
     */
    private boolean barClicked = false;

    private void setFullVideoObject(TTFullVideoObject fullVideoObject) {
        this.hasAd = true;
        this.fullVideoObject = fullVideoObject;

        // Every stored ad, cached or freshly loaded, gets the same listener instance, whose events
        // reach whatever callback showAd last set.
        this.fullVideoObject.setFullScreenVideoAdInteractionListener(fullVideoListener);
    }

    private TTFullVideoObject.FullVideoVsInteractionListener fullVideoListener = new TTFullVideoObject.FullVideoVsInteractionListener() {
        boolean videoComplete = false;

        @Override
        public void onShow() {
            // Removing the shown ad from the cache keeps a later peek from returning an ad that
            // was already displayed.
            FullVideoCache.getInstance().remove(fullVideoObject);
            videoComplete = false;
            barClicked = false;
            GameLog.info(AD_TAG, "FullVideoAd show");
            reportEvent((byte) 1);
            ConfigUtils.reportAdEvent(gameId, 4, 1);
            if (callback != null) {
                callback.onAdShow();
            }
        }

        @Override
        public void onVideoBarClick() {
            GameLog.info(AD_TAG, "FullVideoAd bar click");
            if (!barClicked) {
                reportEvent((byte) 5);
            }
            barClicked = true;
            reportEvent((byte) 2);
            ConfigUtils.reportAdEvent(gameId, 4, 2);
            if (callback != null) {
                callback.onAdClick();
            }
        }

        @Override
        public void onClose() {
            GameLog.info(AD_TAG, "FullVideoAd close");
            reportEvent((byte) 20);
            ConfigUtils.reportAdEvent(gameId, 4, 3);
            if (callback != null) {
                callback.onAdClose();
            }
            // Dropping the shown ad makes showAd fail until a new one arrives; showAd already
            // cleared hasAd, so this loadAd passes canLoadAd unless a request is in flight.
            fullVideoObject = null;
            loadAd(adId, sceneName, gameId);
        }

        @Override
        public void onVideoComplete() {
            videoComplete = true;
            GameLog.info(AD_TAG, "FullVideoAd complete");
            reportEvent((byte) 22);
            if (callback != null) {
                callback.onVideoEnd();
            }
        }

        @Override
        public void onSkippedVideo() {
            GameLog.info(AD_TAG, "FullVideoAd skipped");
            reportEvent((byte) 25);
            ConfigUtils.reportAdEvent(gameId, 4, 4);
            if (callback != null) {
                callback.onSkippedVideo();
            }
        }
    };

    /**
     * Every event carries the current adId and sceneName, and codeType follows fromSupplement, so
     * events of an ad shown with true get the supplementary label.
     */
    private void reportEvent(byte event) {
        String codeType = fromSupplement ? "全屏视频补量" : "游戏内全屏视频";
        new ReportEvent().report("key_ad_tt", adId, sceneName, event, codeType, sceneName, "全屏视频", "穿山甲");
    }

    /**
     * Returns false when nothing can be shown; it then reports event 4 and starts a load with the
     * last ids, so a later call may succeed.
     */
    public boolean showAd(boolean fromSupplement, AdCallback callback) {
        this.callback = callback;
        if (this.callback != null) {
            this.callback.setAdSource("穿山甲");
        }
        this.fromSupplement = fromSupplement;
        if (fullVideoObject == null || activity == null) {
            reportEvent((byte) 4);
            loadAd(adId, sceneName, gameId);
            return false;
        } else {
            fullVideoObject.showFullVideoVs(activity);
            // Cleared right after showing so that canLoadAd allows the reload triggered on close.
            this.hasAd = false;
        }
        return true;
    }

    private boolean canLoadAd() {
        if (!loading && !hasAd) {
            return true;
        }
        return false;
    }

    /**
     * Detaches the listener so the shown ad stops calling back here; loading and hasAd are left as
     * they are, and a later loadAd recreates vfNative and the slot.
     */
    public void release() {
        activity = null;
        adSlot = null;
        vfNative = null;
        if (fullVideoObject != null) {
            fullVideoObject.setFullScreenVideoAdInteractionListener(null);
            fullVideoObject = null;
        }
    }
}
