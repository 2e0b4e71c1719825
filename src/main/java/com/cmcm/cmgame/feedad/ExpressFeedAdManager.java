/*
 * Shared singleton that loads template feed ads for list positions and hands each ad to the holder
 * that asked for it. positions, holders and shownFlags are parallel lists, ordered by when each
 * position was first requested. expressAds is matched to them by the same index, so the n-th
 * distinct position receives the n-th loaded ad. showAd registers a position and serves it at once
 * if an ad exists for its index; otherwise it starts loadAd. Each successful load appends ads, and
 * updateAds delivers them to waiting holders and loads again until the ad count covers needAdSize
 * and the registered positions.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.util.Log;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressFeedAdManager {

    private static ExpressFeedAdManager instance;
    /**
     * Ads are only appended here and are removed only by destroyAd, so each index keeps pointing
     * at the same ad.
     */
    private List<TTNtExpressObject> expressAds = new ArrayList<>();
    private TTVfNative vfNative;
    private VfSlot vfSlot;
    private String codeId;

    /**
     * Minimum number of ads to keep loaded. loadAdsWithSize sets it and updateAds compares against
     * it.
     */
    private int needAdSize = 0;
    private List<ExpressAdShowCallback> holders = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();

    /**
     * loading is true only while a request is in flight, and showAd checks it before starting
     * another. retryCount allows one retry per run of failures.
     */
    private boolean loading = false;
    private int retryCount = 0;

    private ExpressFeedAdManager() {}


    public static ExpressFeedAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressFeedAdManager.class) {
                if (instance == null) {
                    instance = new ExpressFeedAdManager();
                }
            }
        }
        return instance;
    }

    public void loadAdsWithSize(int needAdSize) {
        this.needAdSize = needAdSize;
        loadAd();
    }

    public void loadAd() {
        // Cleared first so that every early return below leaves the manager not loading, which
        // lets a later showAd try again.
        loading = false;
        // The switch defaults to true when it is not configured.
        Boolean gameListAdSwitch = ConfigUtils.getValue("", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            GameLog.info("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }

        codeId = GameDataConfig.getGameListExpressFeedId();

        if (TextUtils.isEmpty(codeId)) {
            GameLog.info("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }

        if (vfSlot == null) {
            // The default width is the screen width in dp minus 30, falling back to 330 if that is
            // non-positive. A configured list express size replaces both the width and the default
            // height of 0.
            float width = DensityUtils.getScreenWidthDp(AppContext.getContext()) - 30;
            float expressHeight = 0.0F;
            if (width <= 0.0F) {
                width = 330.0F;
            }

            if (GameDataConfig.getGameListExpressSize() != null) {
                expressHeight = GameDataConfig.getGameListExpressSize().getHeight();
                width = GameDataConfig.getGameListExpressSize().getWidth();
            }

            vfSlot = new VfSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(width, expressHeight)
                    .setImageAcceptedSize(600, 150)
                    .setAdCount(3)
                    .build();
        }

        if (vfNative == null) {
            try {
                vfNative = TTVfSdk.getVfManager().createVfNative(AppContext.getContext());
            } catch (Exception e) {
                Log.e("gamesdk_expressFeedAdM", "loadAd ", e);
                ErrorReporter.report("createVfNative-游戏列表信息流", 0, e.getMessage());
            }
            if (vfNative == null) {
                return;
            }
        }

        loading = true;
        GameLog.info("gamesdk_expressFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needAdSize);
        vfNative.loadNtExpressVn(vfSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                GameLog.error("gamesdk_expressFeedAdM", "loadAd onError mTTAds.size: " + expressAds.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // retry once while fewer ads than requested positions are available
                if (retryCount < 1 && expressAds.size() < holders.size()) {
                    retryCount++;
                    loadAd();
                } else {
                    // After the single retry also fails, the counter resets so the next failing
                    // run again gets one retry, and the failure is reported.
                    retryCount = 0;
                    reportAdError((byte) 21);
                    ErrorReporter.report("onError-游戏列表信息流", code, message);
                }
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> list) {
                loading = false;
                retryCount = 0;
                // An empty result starts another request at once.
                if (list == null || list.size() == 0) {
                    GameLog.info("gamesdk_expressFeedAdM", "loadAd onVfListLoad empty ad");
                    loadAd();
                    return;
                }

                // Appending keeps earlier ads at their indexes. For example, with 3 held and 3
                // arriving, the new ads take indexes 3 to 5.
                expressAds.addAll(list);
                GameLog.info("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + list.size() + " total: " + expressAds.size());
                updateAds();
            }
        });
    }

    public void showAd(int position, ExpressAdShowCallback holder) {
        if (holder == null) {
            return;
        }

        // For a position already registered, the holder stored at its first request stays in
        // holders. The holder passed now is served directly.
        int index = positions.indexOf(position);
        if (index > -1) {
            GameLog.debug("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + expressAds.size());
            if (expressAds.size() > index) {
                // Delivered even if the ad was shown before, so a rebound holder gets the same ad
                // for its position.
                holder.onAdLoaded(expressAds.get(index));
                shownFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
            return;
        }

        // first request for this position
        positions.add(position);
        holders.add(holder);
        shownFlags.add(false);

        // The position was absent and has just been appended, so newIndex is positions.size() - 1.
        int newIndex = positions.indexOf(position);
        GameLog.debug("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + expressAds.size());
        if (expressAds.size() > newIndex) {
            holder.onAdLoaded(expressAds.get(newIndex));
            shownFlags.set(newIndex, true);
        } else {
            if (!loading) {
                loadAd();
            }
        }
    }

    private void updateAds() {
        int adSize = expressAds.size();
        int holderSize = holders.size();
        if (holderSize > 0) {
            // Visits only indexes that have both an ad and a holder, skipping holders already
            // served. For example, 5 holders and 3 ads serve indexes 0 to 2 and leave 3 and 4
            // waiting.
            for (int i = 0; i < adSize && i < holderSize; i++) {
                if (shownFlags.get(i)) {
                    continue;
                }
                GameLog.debug("gamesdk_expressFeedAdM", "updateAd position: " + String.valueOf(positions.get(i)) + " size: " + adSize);
                holders.get(i).onAdLoaded(expressAds.get(i));
                shownFlags.set(i, true);
            }
        }

        // Keeps requesting while ads are fewer than needAdSize or than the registered positions.
        // For example, needAdSize 6 with 3 ads starts one more load.
        if (adSize < needAdSize || adSize < holderSize) {
            loadAd();
        }
    }

    public void destroyAd() {
        GameLog.debug("gamesdk_expressFeedAdM", "destroyAd");
        expressAds.clear();
        holders.clear();
        positions.clear();
        shownFlags.clear();
        vfSlot = null;
        vfNative = null;
        // Dropping the singleton makes the next getInstance build a fresh manager.
        instance = null;
    }

    private void reportAdError(byte errorType) {
        new ReportEvent().report("", codeId, "", errorType, "游戏列表信息流", "游戏列表信息流", "模板信息流", "穿山甲");
    }

    public static interface ExpressAdShowCallback {
        /**
         * Called with the ad for a registered position, either directly from showAd or later from
         * updateAds after a load.
         */
        void onAdLoaded(TTNtExpressObject ad);
    }
}
