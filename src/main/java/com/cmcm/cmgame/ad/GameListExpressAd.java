/*
 * Loads a single template interstitial ad for the game list and shows it as soon as the SDK
 * finishes rendering it. loadGameListAd builds the request slot and native loader lazily. The load
 * callback then keeps only the first returned ad, destroys any previous one, attaches a shared
 * interaction listener and calls render. The listener's onRenderSuccess calls showExpressAd, so a
 * successful load and render ends in a display on the held activity, and show events also reach
 * the optional ExpressCallback.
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
import com.cmcm.cmgame.ad.ExpressCallback;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

/**
 * 模版插屏广告
 */
public class GameListExpressAd {

    private static final String GAMELIST_TAG = "gamesdk_GL_EI_AD";

    private ExpressCallback callback;
    private Activity activity;

    private TTVfNative vfNative;
    private VfSlot slot;
    private String codeId;
    private String gameId = "";
    private String sceneName = "";

    private TTNtExpressObject expressAd;
    private TTNtExpressObject.ExpressNtInteractionListener interactionListener;

    public GameListExpressAd(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(ExpressCallback callback) {
        this.callback = callback;
    }

    public void loadGameListAd(String ADId) {

        if (TextUtils.isEmpty(ADId)) {
            GameLog.info(GAMELIST_TAG, "loadInteraction codeId is empty");
            return;
        }

        GameLog.info(GAMELIST_TAG, "loadInteraction ADId:" + ADId);

        // The default request size is 320 wide and 0 high; when GameDataConfig supplies a size,
        // both values come from it instead.
        float interactImageW = 320;
        float interactImageH = 0;
        if (GameDataConfig.getExpressAdSize() != null) {
            interactImageH = GameDataConfig.getExpressAdSize().getHeight();
            interactImageW = GameDataConfig.getExpressAdSize().getWidth();
        }
        // 创建TT广告请求参数AdSlot
        if (slot == null || !this.codeId.equals(ADId)) {
            // Built when there is no slot yet or the id changed; on the first call codeId is null
            // but slot is null too, so equals is never called on null. The size read above only
            // takes effect when a new slot is built.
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
        if (vfNative == null) {
            // 获得TTVfNative对象，用于后面加载广告
            try {
                // Created from the activity; if this throws or yields null, the failure is
                // reported and the load is abandoned with vfNative still null, so the next call
                // retries.
                vfNative = TTVfSdk.getVfManager().createVfNative(activity);
            } catch (Exception e) {
                Log.e(GAMELIST_TAG, "context", e);
                ErrorReporter.report("createVfNative-游戏列表模板插屏", 0, e.getMessage());
            }
            if (vfNative == null) {
                return;
            }
        }

        vfNative.loadItExpressVi(slot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                // Load failures are only logged and reported; nothing schedules a retry here.
                GameLog.info(GAMELIST_TAG, "loadInteraction  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                ErrorReporter.report("onError-游戏列表模板插屏", code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                if (ads.isEmpty()) {
                    return;
                }
                GameLog.info(GAMELIST_TAG, "loadInteraction load success express : " + ads.size());
                // The previously held ad is destroyed before it is replaced, so at most one ad is
                // held at a time.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = ads.get(0);
                bindListener(expressAd);

                // Rendering is asynchronous, so the ad is shown later from onRenderSuccess, not
                // here.
                expressAd.render();

                ads.clear();
            }
        });
    }

    private void bindListener(TTNtExpressObject ad) {
        if (ad == null) {
            return;
        }
        // The listener is created once and reused for every later ad until release clears it.
        if (interactionListener == null) {
            createListener();
        }
        ad.setExpressInteractionListener(interactionListener);
    }

    private void createListener() {
        interactionListener = new TTNtExpressObject.ExpressNtInteractionListener() {
            @Override
            public void onClicked(View view, int i) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(sceneName, 10, 2);
            }

            @Override
            public void onShow(View view, int i) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(sceneName, 10, 1);
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // Render failures are reported as event 40, and nothing is shown.
                reportEvent((byte) 40);
                GameLog.info(GAMELIST_TAG, "express onRenderFail:" + i + ":" + s);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 渲染完成后直接展示
                showExpressAd();
            }
        };
    }

    /**
     * Returns false when no ad is held or the SDK throws while showing, and true only after
     * showInteractionExpress returns normally.
     */
    private boolean showExpressAd() {
        GameLog.info(GAMELIST_TAG, "bindAd");
        if (expressAd == null) {
            return false;
        }
        try {
            expressAd.showInteractionExpress(activity);
        } catch (Exception e) {
            Log.e(GAMELIST_TAG, "context", e);
            return false;
        }
        return true;
    }

    /**
     * The callback is kept; the loaded ad is destroyed and the activity, listener and native object are dropped.
     */
    public void release() {
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        activity = null;
        interactionListener = null;
        vfNative = null;
    }

    private void reportEvent(byte event) {
        new ReportEvent().report(gameId, codeId, "", event, "游戏列表模板插屏", gameId, "模板插屏", "穿山甲");
    }
}
