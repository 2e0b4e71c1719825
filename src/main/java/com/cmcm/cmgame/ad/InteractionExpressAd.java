/*
 * Loads template interstitial ads and shows them on demand, keeping one ad loaded in advance.
 * loadInteraction stores the ids, builds the slot and native loader lazily and requests an ad; the
 * callback keeps the first one, attaches a shared listener and renders it. showAd goes through
 * bindAd, which either shows the held ad and at once loads the next, or marks a pending request
 * and loads when no ad is held. In that second case the render callback shows the ad once it is
 * ready. The bindState field is the state that bindAd and that callback share.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

/**
 * 模版插屏广告
 */
public class InteractionExpressAd {

    private static final String AD_EI_TAG = "gamesdk_ExpressInterac";

    private TTVfNative vfNative;
    private VfSlot slot;
    private String codeId;
    private String sceneName;
    private String gameId;
    private Activity activity;

    private TTNtExpressObject expressAd;
    private TTNtExpressObject.ExpressNtInteractionListener interactionListener;
    /**
     * 3 at start, 2 while a show was requested with no ad held, and 1 once an ad has been shown;
     * only 2 makes onRenderSuccess display the freshly rendered ad.
     */
    private int bindState = 3;

    /**
     * Repeats the last load with the stored ids; before any load codeId is null, so
     * TextUtils.isEmpty makes loadInteraction return at once.
     */
    private void reloadAd() {
        loadInteraction(codeId, sceneName, gameId);
    }

    public InteractionExpressAd(Activity activity) {
        this.activity = activity;
    }

    public void loadInteraction(String ADId, String sceneName, String gameId) {

        if (TextUtils.isEmpty(ADId)) {
            GameLog.info(AD_EI_TAG, "loadInteraction codeId is empty");
            return;
        }

        GameLog.info(AD_EI_TAG, "loadInteraction ADId:" + ADId);

        float interactImageW = 320;
        float interactImageH = 0;
        if (GameDataConfig.getExpressAdSize() != null) {
            interactImageH = GameDataConfig.getExpressAdSize().getHeight();
            interactImageW = GameDataConfig.getExpressAdSize().getWidth();
        }
        // 创建TT广告请求参数AdSlot
        if (slot == null || !this.codeId.equals(ADId)) {
            // Rebuilt only when there is no slot or the id changed; on the first call slot is
            // null, so the short-circuit keeps equals from running on the null codeId.
            slot = new VfSlot.Builder()
                    // 模版插屏广告位 codeId
                    .setCodeId(ADId)
                    // 模版插屏广告大小
                    .setExpressViewAcceptedSize(interactImageW, interactImageH)
                    // 广告期望的宽高值。
                    .setImageAcceptedSize(640, 320)
                    // 支持DeepLink
                    .setSupportDeepLink(true).setAdCount(1)
                    .build();
        }

        this.codeId = ADId;
        this.sceneName = sceneName;
        this.gameId = gameId;

        if (vfNative == null) {
            // 获得TTVfNative对象，用于后面加载广告
            try {
                // If creation throws or yields null, the failure is reported and the load is
                // dropped with vfNative still null, so a later call retries.
                vfNative = TTVfSdk.getVfManager().createVfNative(activity);
            } catch (Exception e) {
                Log.e(AD_EI_TAG, "loadInteraction ", e);
                ErrorReporter.report("createVfNative-模板插屏", 0, e.getMessage());
            }
            if (vfNative == null) {
                return;
            }
        }

        vfNative.loadItExpressVi(slot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.info(AD_EI_TAG, "loadInteraction  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                ErrorReporter.report("onError-模板插屏", code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                if (ads.isEmpty()) {
                    return;
                }
                GameLog.info(AD_EI_TAG, "loadInteraction load success express : " + ads.size());
                // Only the first returned ad is used, and it replaces the reference to whatever ad
                // was held before.
                expressAd = ads.get(0);
                bindListener(expressAd);

                expressAd.render();

                ads.clear();
            }
        });
    }

    private void bindListener(TTNtExpressObject ad) {
        if (ad == null) {
            return;
        }
        if (interactionListener == null) {
            createListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    private void createListener() {
        interactionListener = new TTNtExpressObject.NtInteractionListener() {
            @Override
            public void onShow(View view, int type) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(gameId, 8, 1);
            }

            @Override
            public void onClicked(View view, int type) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(gameId, 8, 2);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 等待渲染完成后再展示
                if (bindState == 2) {
                    // Reached only after showAd found no ad: showAd sets bindState to 2 and loads,
                    // the ad renders, and this call shows it and sets bindState to 1. Later
                    // preloaded ads then wait for the next showAd.
                    bindAd(activity);
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                reportEvent((byte) 40);
                GameLog.info(AD_EI_TAG, "express onRenderFail:" + i + ":" + s);
            }

            @Override
            public void onDismiss() {
                GameLog.info(AD_EI_TAG, "onAdDismiss");
                // Dismissal is only logged and reported; nothing reloads here, since bindAd
                // already started a load when it showed the ad.
                ConfigUtils.reportAdEvent(gameId, 8, 3);
            }
        };
    }

    public boolean showAd() {
        return bindAd(activity);
    }

    private boolean bindAd(Activity activity) {
        GameLog.info(AD_EI_TAG, "bindAd");
        if (expressAd == null) {
            // Records the pending show so that the render callback of the load started below
            // displays the ad.
            bindState = 2;
            reloadAd();
            return false;
        }
        try {
            bindState = 1;
            expressAd.showInteractionExpress(activity);
            // Starts loading the next ad right after showing; because bindState is now 1, that ad
            // stays held until the next showAd instead of showing on its own.
            reloadAd();
        } catch (Exception e) {
            Log.e(AD_EI_TAG, "context", e);
            return false;
        }
        return true;
    }

    /**
     * Drops the activity, listener and native loader; the held expressAd and bindState are left
     * unchanged.
     */
    public void release() {
        activity = null;
        interactionListener = null;
        vfNative = null;
    }

    /**
     * sceneName fills both the first and the sixth report fields, together with the current
     * codeId.
     */
    private void reportEvent(byte event) {
        new ReportEvent().report(sceneName, codeId, "", event, "模板插屏", sceneName, "模板插屏", "穿山甲");
    }
}
