/*
 * Loads one template feed ad and displays it in a container supplied by the caller, preloading the
 * next ad after each render. loadAndShowAd stores the parent view, page name and tag, then
 * loadAdInternal builds the slot and native loader once and requests an ad. When the ad arrives,
 * the listener queues it and, for loadAndShowAd, calls showAd. showAd takes the head of the queue
 * and puts a lazily inflated wrapper into the parent. It then attaches a DislikeDialog and an
 * interaction listener and starts rendering. dismissAd detaches the wrapper and clears the view
 * references these steps share.
 */
package com.cmcm.cmgame.feedad;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bykv.vk.openvk.FilterWord;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.DensityUtils;
import com.cmcm.cmgame.gamedata.GameDataConfig;

import java.util.ArrayList;
import java.util.List;

public class ExpressFeedAd {
    private String codeId;
    /**
     * Ads waiting to be shown. Each successful load replaces the whole list, and showAd consumes
     * it from the front.
     */
    private List<TTNtExpressObject> ads = new ArrayList<>();

    private TTVfNative vfNative;
    private VfSlot vfSlot;
    /**
     * parentView, pageName and tag are overwritten by every loadAndShowAd and showAd call. They
     * are read later by the load listener, the dislike callback and event reporting.
     */
    private ViewGroup parentView;
    private String pageName;
    private String tag;
    /**
     * adView is the inflated wrapper and container is its inner frame that receives the rendered
     * ad view. createAdView creates both lazily, and dismissAd clears both.
     */
    private View adView;
    private FrameLayout container;

    public ExpressFeedAd(String codeId) {
        this.codeId = codeId;
    }

    public void loadAndShowAd(final ViewGroup parentView, final String pageName, final String tag) {
        GameLog.info("gamesdk_ttExpressFeedAd", "loadAndShowAd mCodeId:" + codeId);

        this.parentView = parentView;
        this.pageName = pageName;
        this.tag = tag;

        loadAdInternal(true);
    }

    public void loadAd() {
        loadAdInternal(false);
    }

    public void loadAdInternal(final boolean showAd) {
        GameLog.info("gamesdk_ttExpressFeedAd", "loadAd mCodeId:" + codeId);

        // The slot is built once and reused, so a later change to the configured exit size does
        // not affect it.
        if (vfSlot == null) {
            // The default width is 82% of the screen width in dp minus 5. For example, a 360dp
            // screen gives 360 * 0.82 - 5 = 290.2. A non-positive result falls back to 290.
            float expressViewWidth = DensityUtils.getScreenWidthDp(AppContext.getContext()) * 0.82F - 5.0F;
            if (expressViewWidth <= 0.0F) {
                expressViewWidth = 290.0F;
            }

            float expressViewHeight = 235.0F;
            // A configured exit size overrides both the computed width and the default height of
            // 235.
            if (GameDataConfig.getGameExitExpressSize() != null) {
                expressViewWidth = GameDataConfig.getGameExitExpressSize().getWidth();
                expressViewHeight = GameDataConfig.getGameExitExpressSize().getHeight();
            }


            vfSlot = new VfSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setImageAcceptedSize(600, 150)
                    .build();
        }

        // If creating the loader throws, the error is reported and this load is abandoned. The
        // next call tries again because vfNative is still null.
        if (vfNative == null) {
            try {
                vfNative = TTVfSdk.getVfManager().createVfNative(AppContext.getContext());
            } catch (Exception e) {
                Log.e("gamesdk_ttExpressFeedAd", "context", e);
                ErrorReporter.report("createVfNative-游戏退出模板信息流", 0, e.getMessage());
            }
            if (vfNative == null) {
                return;
            }
        }

        vfNative.loadNtExpressVn(vfSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                GameLog.info("gamesdk_ttExpressFeedAd", "loadAd onError code: " + code + " message: " + message);
                reportEvent((byte) 21);
                ErrorReporter.report("onError-游戏退出模板信息流", code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> list) {
                // An empty result leaves the previous queue as it was and shows nothing.
                if (!list.isEmpty()) {
                    for(TTNtExpressObject feedAd: list) {
                        GameLog.info("gamesdk_ttExpressFeedAd", "loadAd onNativeAdLoad imageMode: " + feedAd.getImageMode() + " type:" + feedAd.getInteractionType());
                    }
                    ads.clear();
                    ads.addAll(list);

                    // Only loads started through loadAndShowAd display automatically, and only
                    // while a parent view is still held; dismissAd sets it to null.
                    if(showAd && ExpressFeedAd.this.parentView != null) {
                        showAd(ExpressFeedAd.this.parentView, ExpressFeedAd.this.pageName, ExpressFeedAd.this.tag);
                    }
                }
            }
        });
    }

    public boolean showAd(final ViewGroup parentView, final String pageName, final String tag) {
        this.parentView = parentView;
        this.pageName = pageName;
        this.tag = tag;

        // With nothing queued, the parent is hidden and a load without auto-show starts, so a
        // later showAd call can succeed.
        if (ads.isEmpty()) {
            GameLog.debug("gamesdk_ttExpressFeedAd", "showAd error ad is empty and mCodeId: " + codeId);
            this.parentView.setVisibility(View.GONE);
            loadAd();
            return false;
        }

        if (adView == null) {
            createAdView();
        }

        try {
            // Taking the ad out of the queue means each loaded ad is handed to showAd at most
            // once.
            TTNtExpressObject adObject = ads.get(0);
            ads.remove(0);

            adView.setVisibility(View.VISIBLE);
            // A view cannot be added while it already has a parent. Removing it first lets the
            // same wrapper be re-added to this parent on repeated calls.
            this.parentView.removeView(adView);
            this.parentView.addView(adView);
            this.parentView.setVisibility(View.VISIBLE);

            DislikeDialog dislikeDialog = new DislikeDialog(this.parentView.getContext(), adObject.getFilterWords());
            dislikeDialog.setCallback(new DislikeDialog.DislikeCallback() {
                @Override
                public void onSelected(FilterWord word) {
                    if (ExpressFeedAd.this.parentView != null) {
                        // Choosing any feedback option clears every child of the parent and hides
                        // it, not just the ad wrapper.
                        ExpressFeedAd.this.parentView.removeAllViews();
                        ExpressFeedAd.this.parentView.setVisibility(View.GONE);
                    }
                }
            });
            adObject.setDislikeDialog(dislikeDialog);

            adObject.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                @Override
                public void onClicked(View view, int action) {
                    GameLog.info("gamesdk_ttExpressFeedAd", "onAdClicked and mCodeId: " + codeId);
                    reportEvent((byte) 2);
                    ConfigUtils.reportAdEvent(ExpressFeedAd.this.tag, 14, 2);
                }

                @Override
                public void onShow(View view, int action) {
                    GameLog.info("gamesdk_ttExpressFeedAd", "onAdShow and mCodeId: " + codeId);
                    reportEvent((byte) 1);
                    ConfigUtils.reportAdEvent(ExpressFeedAd.this.tag, 14, 1);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    GameLog.info("gamesdk_ttExpressFeedAd", "onRenderSuccess and mCodeId: " + codeId);
                    // The rendered view replaces the container's content, and a new load without
                    // auto-show queues the next ad. If dismissAd ran before rendering finished,
                    // container is null, so the view is dropped and nothing is preloaded.
                    if (container != null) {
                        container.removeAllViews();
                        container.addView(view);
                        loadAd();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {}
            });
            adObject.render();

            GameLog.info("gamesdk_ttExpressFeedAd", "showAd and type: " + adObject.getInteractionType() + " mCodeId: " + codeId);
            return true;
        } catch (Exception e) {
            Log.e("gamesdk_ttExpressFeedAd", "context", e);
            this.parentView.setVisibility(View.GONE);
            GameLog.error("gamesdk_ttExpressFeedAd", "showAd error and mCodeId: " + codeId + " message: " + e.getMessage());
        }

        return false;
    }

    private void createAdView() {
        // Requires parentView to be set, which showAd does before calling this.
        adView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        adView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        container = (FrameLayout) adView.findViewById(R.id.cmgame_sdk_ad_container);
    }

    public void dismissAd() {
        // Does nothing until a wrapper exists. Afterwards, the next showAd inflates a fresh
        // wrapper because adView is null again.
        if (adView != null) {
            GameLog.info("gamesdk_ttExpressFeedAd", "dismissAd");
            adView.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
            parentView.removeView(adView);
            container.removeAllViews();

            container = null;
            parentView = null;
            adView = null;
        }
    }

    private void reportEvent(byte type) {
        // Every report carries the fixed exit-feed labels and the page name last passed to
        // loadAndShowAd or showAd.
        new ReportEvent().report("", codeId, "", type, "游戏退出模板信息流", pageName, "模板信息流", "穿山甲");
    }
}
