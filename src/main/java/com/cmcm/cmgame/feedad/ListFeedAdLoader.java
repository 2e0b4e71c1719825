/*
 * Singleton that loads feed ad objects through loadVfList and matches them to list positions by
 * request order. positions, holders and shownFlags are parallel lists, and ads is indexed the same
 * way, so the n-th distinct position requested gets the n-th ad loaded. showAd serves a position
 * at once when its ad is loaded and otherwise starts loadAd. Each successful load appends to ads,
 * and updateAds gives new ads to holders not yet served. It requests more while ads are fewer than
 * needAdSize or the registered positions.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.util.Log;

import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfObject;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class ListFeedAdLoader {
    private static ListFeedAdLoader instance;

    private TTVfNative vfNative;
    private VfSlot vfSlot;
    private String codeId;

    /**
     * Appended to by each load and cleared only in destroyAd, so an index keeps the same ad.
     */
    private List<TTVfObject> ads = new ArrayList<>();
    private List<AdShowCallback> holders = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();

    private int needAdSize = 0;
    private boolean loading = false;
    private int retryCount = 0;

    private ListFeedAdLoader() {}

    public static ListFeedAdLoader getInstance() {
        if (instance == null) {
            synchronized (ListFeedAdLoader.class) {
                if (instance == null) {
                    instance = new ListFeedAdLoader();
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
        // Reset first so that every early return leaves loading false and showAd may start a load
        // again.
        loading = false;

        Boolean gameListAdSwitch = ConfigUtils.getValue("", "game_list_ad_switch", true, boolean.class);
        if (!gameListAdSwitch) {
            GameLog.info("gamesdk_ttListFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }

        codeId = GameDataConfig.getGameListFeedId();

        if (TextUtils.isEmpty(codeId)) {
            GameLog.info("gamesdk_ttListFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }

        if (vfSlot == null) {
            // Built once with the codeId read on the first call that gets this far. A later change
            // of the configured id does not reach the existing slot until destroyAd clears it.
            vfSlot = new VfSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币")
                    .setRewardAmount(3)
                    .setAdCount(3)
                    .setUserID("user123")
                    .build();
        }

        if (vfNative == null) {
            try {
                vfNative = TTVfSdk.getVfManager().createVfNative(AppContext.getContext());
            } catch (Exception e) {
                Log.e("gamesdk_ttListFeedAdM", "context", e);
                ErrorReporter.report("createVfNative-游戏列表信息流", 0, e.getMessage());
            }
            if (vfNative == null) {
                return;
            }
        }

        loading = true;
        GameLog.info("gamesdk_ttListFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needAdSize);

        vfNative.loadVfList(vfSlot, new TTVfNative.VfListListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                GameLog.error("gamesdk_ttListFeedAdM", "loadAd onErrormTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // retry once while fewer ads than requested positions are available
                if (retryCount < 1 && ads.size() < holders.size()) {
                    retryCount++;
                    loadAd();
                } else {
                    // Once the retry also fails, the counter resets so the next failing run again
                    // gets one retry, and the error is reported.
                    retryCount = 0;
                    reportAdError((byte) 21);
                    ErrorReporter.report("onError-游戏列表信息流", code, message);
                }
            }

            @Override
            public void onVfListLoad(List<TTVfObject> list) {
                loading = false;
                retryCount = 0;
                // An empty result starts another request at once.
                if (list == null || list.size() == 0) {
                    GameLog.info("gamesdk_ttListFeedAdM", "loadAd onVfListLoad empty ad");
                    loadAd();
                    return;
                }

                ads.addAll(list);
                GameLog.info("gamesdk_ttListFeedAdM", "loadAd onVfListLoad size: " + list.size() + " total: " + ads.size());
                updateAds();
            }
        });
    }

    public void showAd(int position, AdShowCallback holder) {
        if (holder == null) {
            return;
        }

        // Positions match by value. For a known position the new holder replaces the stored one
        // and is served directly.
        int index = positions.indexOf(position);
        if (index > -1) {
            holders.set(index, holder);
            GameLog.debug("gamesdk_ttListFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            if (ads.size() > index) {
                // Delivered even if the ad was shown before, so a recycled row gets the same ad
                // for its position.
                holder.onAdLoaded(ads.get(index));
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

        // The position was absent before, so this is the last index.
        int newIndex = positions.indexOf(position);
        GameLog.debug("gamesdk_ttListFeedAdM", "showAd position: " + position + " newIndex: " + newIndex + " size: " + ads.size());
        if (ads.size() > newIndex) {
            holder.onAdLoaded(ads.get(newIndex));
            shownFlags.set(newIndex, true);
        } else {
            if (!loading) {
                loadAd();
            }
        }
    }

    private void updateAds() {
        int adSize = ads.size();
        int holderSize = holders.size();
        if (holderSize > 0) {
            // Only indexes with both an ad and a holder are visited, and holders already served
            // are skipped.
            for (int i = 0; i < adSize && i < holderSize; i++) {
                if (shownFlags.get(i)) {
                    continue;
                }
                GameLog.debug("gamesdk_ttListFeedAdM", "updateAd position: " + String.valueOf(positions.get(i)) + " size: " + adSize);
                holders.get(i).onAdLoaded(ads.get(i));
                shownFlags.set(i, true);
            }
        }

        // Requests more while ads are fewer than needAdSize or than registered positions. For
        // example, 4 positions and 3 ads start another load.
        if (adSize < needAdSize || adSize < holderSize) {
            loadAd();
        }
    }

    /**
     * Clears every list and drops the slot and loader, so the next loadAd rebuilds them. The
     * singleton instance itself is kept.
     */
    public void destroyAd() {
        GameLog.debug("gamesdk_ttListFeedAdM", "destroyAd");
        ads.clear();
        holders.clear();
        positions.clear();
        shownFlags.clear();
        vfSlot = null;
        vfNative = null;
    }

    private void reportAdError(byte errorType) {
        new ReportEvent().report("", codeId, "", errorType, "游戏列表信息流", "游戏列表信息流", "信息流", "穿山甲");
    }

    public static interface AdShowCallback {
        /**
         * Called with the ad for a registered position, either directly from showAd or later from
         * updateAds after a load.
         */
        void onAdLoaded(TTVfObject ad);
    }
}
