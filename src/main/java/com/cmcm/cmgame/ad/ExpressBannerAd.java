/*
 * Loads a template banner through the ad SDK and puts its rendered view into a host container on
 * request. loadBanner builds or reuses a slot and asks for one ad. The first ad delivered gets the
 * shared interaction listener and the dislike callback, and is then rendered; a successful render
 * stores the view in expressView. showBanner puts that view into the container and at once asks
 * for a fresh ad for the next show. renderState lets a render that finishes later show itself only
 * while a show is still pending.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.List;

public class ExpressBannerAd {

    private Activity activity;
    private String codeId;
    private String gameName;
    private String reportId;

    // 1: shown, 2: waiting for a rendered view to show, 3: hidden
    private int renderState = 3;
    /**
     * Host view supplied by the caller; every show, hide and dislike acts on it, and showing fails
     * while it is null.
     */
    private ViewGroup container;

    private TTVfNative vfNative;
    private TTNtExpressObject.ExpressNtInteractionListener interactionListener;
    /**
     * Most recently rendered ad view; each successful render replaces it, so a show after a
     * refresh uses the newest one.
     */
    private View expressView;
    /**
     * The slot is kept across loads and rebuilt only when the code id changes. The first load
     * always builds it because adSlot starts null, which also keeps the null this.codeId from
     * being read.
     */
    private VfSlot adSlot;

    public ExpressBannerAd(Activity activity) {
        this.activity = activity;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Reloads with the arguments of the last loadBanner call; runs after each show and when a show
     * finds no rendered view.
     */
    private void refreshBanner() {
        loadBanner(codeId, gameName, reportId);
    }

    public void loadBanner(String codeId, String gameName, String reportId) {
        if (TextUtils.isEmpty(codeId)) {
            GameLog.debug("gamesdk_ExpressBanner", "loadBannerAd codeId is empty");
            return;
        }
        GameLog.debug("gamesdk_ExpressBanner", "loadBannerAd ADId:" + codeId);

        // Defaults of 320 wide and height 0 apply unless a configured size exists, in which case
        // both values are replaced together.
        int widthDp = 320;
        int heightDp = 0;

        if (GameDataConfig.getExpressBannerSize() != null) {
            widthDp = GameDataConfig.getExpressBannerSize().getWidth();
            heightDp = GameDataConfig.getExpressBannerSize().getHeight();
        }

        if (null == adSlot || !this.codeId.equals(codeId)) {
            adSlot = new VfSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();
        }
        this.codeId = codeId;
        this.gameName = gameName;
        this.reportId = reportId;

        // The native factory is created once per instance; if creation throws or gives null, this
        // load stops and the next call tries again.
        if (null == vfNative) {
            try {
                vfNative = TTVfSdk.getVfManager().createVfNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report("createVfNative-模板banner", 0, e.getMessage());
            }

            if (null == vfNative) {
                return;
            }
        }

        vfNative.loadBnExpressVb(adSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.debug("gamesdk_ExpressBanner", "loadExpressBannerAd  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                ErrorReporter.report("onError-模板banner", code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                // An empty delivery leaves expressView unchanged, so a pending show stays pending.
                if (ads.isEmpty()) {
                    return;
                }

                GameLog.debug("gamesdk_ExpressBanner", "load success express : " + ads.size());
                // Listeners are attached before render() is called, so the render outcome reaches
                // the shared listener that stores the view.
                bindDislike(ads);
                ads.get(0).render();
                // Only the first object is used; after rendering it is removed from the delivered
                // list.
                ads.remove(0);
            }
        });
    }

    private void bindDislike(List<TTNtExpressObject> ads) {
        if (null == ads || ads.isEmpty()) {
            return;
        }

        // One interaction listener is created lazily and shared by every ad this instance loads.
        if (interactionListener == null) {
            createInteractionListener();
        }
        TTVfDislike.DislikeInteractionCallback callback = new TTVfDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                GameLog.debug("gamesdk_ExpressBanner", "express dislike:" + value);
                // Choosing a dislike option empties the container but leaves renderState and
                // expressView as they are, so a later show can add the stored view again.
                container.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }
        };
        if (ads.size() > 0) {
            ads.get(0).setExpressInteractionListener(interactionListener);
            ads.get(0).setDislikeCallback(activity, callback);
        }
    }

    private void createInteractionListener() {
        interactionListener = new TTNtExpressObject.ExpressNtInteractionListener() {
            @Override
            public void onClicked(View view, int type) {
                reportEvent((byte) 2);
                ConfigUtils.reportAdEvent(reportId, 7, 2);
            }

            @Override
            public void onShow(View view, int type) {
                reportEvent((byte) 1);
                ConfigUtils.reportAdEvent(reportId, 7, 1);
            }

            @Override
            public void onRenderFail(View view, String message, int code) {
                reportEvent((byte) 40);
                GameLog.debug("gamesdk_ExpressBanner", "express onRenderFail:" + code + ":" + message);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The view is always stored, but it goes on screen right away only when a show is
                // waiting (state 2). While a banner is shown (state 1), a refreshed view only
                // replaces the stored one for the next show.
                expressView = view;
                if (renderState == 2) {
                    renderBanner();
                }
            }
        };
    }

    public void hideBanner() {
        if (container != null) {
            container.setVisibility(View.GONE);
            // State 3 cancels a pending show, so a render that completes afterwards stays off
            // screen.
            renderState = 3;
        }
    }

    public boolean showBanner() {
        if (container == null) {
            return false;
        }
        return renderBanner();
    }

    /**
     * Returns true only when a stored view was placed in the container. Example of a first call
     * before any render: state becomes 2, a load starts, false is returned, and the later
     * onRenderSuccess calls this again, which shows the view and sets state 1.
     */
    private boolean renderBanner() {
        if (container == null) {
            renderState = 3;
            return false;
        }
        if (expressView == null) {
            renderState = 2;
            refreshBanner();
            return false;
        }
        try {
            // State is set before the container is touched; if adding the view throws, false is
            // returned with the state already 1.
            renderState = 1;
            container.removeAllViews();
            container.addView(expressView);
            container.setVisibility(View.VISIBLE);
            // A new ad is requested right after showing, so expressView is refreshed for the next
            // show while the current view stays on screen.
            refreshBanner();
        } catch (Exception e) {
            Log.e("TAG", "context", e);
            return false;
        }
        return true;
    }

    /**
     * Only the activity, listener and native factory references are dropped; the container, slot
     * and stored view keep their values.
     */
    public void release() {
        activity = null;
        interactionListener = null;
        vfNative = null;
    }

    /**
     * Events carry the code id and game name from the latest loadBanner call.
     */
    private void reportEvent(byte action) {
        new ReportEvent().report(gameName, codeId, "",
                action, "模板banner", gameName,
                "模板banner", "穿山甲");
    }
}
