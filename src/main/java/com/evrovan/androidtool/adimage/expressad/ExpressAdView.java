/*
 * Loads one template ad through the SDK's TTVfNative for a given scene, renders it, and places the
 * rendered view in the supplied container. The constructor stores the activity, container and
 * scene and creates vfNative. load() then maps the scene to a position id, report key and slot
 * size, checks the remote config for that key, and starts the request. When an ad object arrives,
 * the interaction, dislike and download listeners are attached before render() is called. A render
 * success fills the container and is passed to the callback; load and render failures reach
 * callback.onError with code 12 or 10.
 */
package com.evrovan.androidtool.adimage.expressad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.FilterWord;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.VfSlot;
import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.ad.TTDownloadListener;
import com.evrovan.androidtool.adimage.AdActionInfo;
import com.evrovan.androidtool.adimage.AdConstants;
import com.evrovan.androidtool.adimage.CustomDislikeDialog;
import com.evrovan.androidtool.adimage.model.AdBigCard;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdView implements AdLoader<View> {

    private Activity activity;
    private TTVfNative vfNative;
    private int scene;
    private ViewGroup container;
    /**
     * Config key picked by load() from the scene; isEnabled() reads it, so it reflects the scene
     * of the most recent load() call.
     */
    private String reportKey;
    /**
     * Number of ads requested; load() sets it to 1 before any use.
     */
    private int adCount;
    /**
     * First ad of the latest successful load; the click and download handlers read its interaction
     * type.
     */
    private TTNtExpressObject expressObject;

    private boolean loading;
    private AdLoadCallback<View> callback;
    /**
     * Once set, later clicks are not logged again; nothing resets it for the life of this
     * instance.
     */
    private boolean clicked;
    /**
     * Same once-only guard as clicked, for the present ping.
     */
    private boolean shown;
    private List<AdBigCard> cards;
    /**
     * Requested slot size in dp, filled per scene by load().
     */
    private int slotWidth, slotHeight;


    /**
     * Returns the container, not the ad view itself; the rendered view is only inside it after
     * onRenderSuccess.
     */
    @Override
    public View getAd() {
        return this.getContainer();
    }

    /**
     * vfNative is built from the application instance rather than the activity; the activity is
     * kept for the dislike dialog.
     */
    public ExpressAdView(Activity a, ViewGroup group, int scene) {
        container = group;
        activity = a;
        this.scene = scene;
        cards = new ArrayList<>();

        vfNative = TTAdSdkManager.getAdManager().createVfNative(MainApplication.getInstance());
    }


    /**
     * Enabled only when the config status for reportKey is exactly "1".
     */
    @Override
    public boolean isEnabled() {
        return AdConfigManager.getInstance().getAdConfig(reportKey).status.equals("1");
    }

    @Override
    public void load(AdLoadCallback<View> listener) {
        this.callback = listener;
        loading = false;
        adCount = 1;
        String posId = "";
        // The width is converted to dp because the slot sizes below are in dp; e.g. if px2dp turns
        // 1080 px into 360 dp, scenes 0–2 ask for 360 wide and scenes 3–4 ask for 340.
        DisplayMetrics dm = MobileTools.getInstance().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        screenWidth = Utils.px2dp(MobileTools.getInstance(), screenWidth);
        // Scenes 1 and 2 share one position, as do 3 and 4. Any other scene leaves posId empty and
        // keeps the reportKey and slot size from the previous call.
        switch (scene) {
            case 0:
                posId = "945101221";
                reportKey = "report_clean";
                slotWidth = screenWidth;
                slotHeight = 300;
                break;
            case 1:
            case 2:
                posId = "945101226";
                reportKey = "report_install";
                slotWidth = screenWidth;
                slotHeight = 300;
                break;
            case 3:
            case 4:
                posId = "945101229";
                reportKey = "report_lock";
                screenWidth -= 20;
                slotWidth = screenWidth;
                slotHeight = 104;
                break;
            default:
                break;
        }
        // A disabled slot never reaches the SDK; the callback gets AD_DISABLED and the method
        // returns.
        if (!isEnabled()) {
            if (callback != null) {
                callback.onError(scene, AdError2.AD_DISABLED);
            }
            return;
        }

        LogUtil.d("advertise_new", "需要请求的头条大图广告条数：" + adCount);
        // The request ping is logged before the count check, so it is sent even when nothing is
        // requested.
        AdPingback.logAdRequest(scene, adCount, AdConstants.AdNetwork.TT.getValue());
        if (adCount <= 0) {
            return;
        }
        LogUtil.d("advertise_new", "穿山甲 posid = " + posId);

        MainApplication.getInstance().getResources().getDisplayMetrics();

        //模板广告期望的尺寸，单位dp
        VfSlot slot = new VfSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(slotWidth, slotHeight)
                .setExpressViewAcceptedSize(slotWidth, 0)
                .setAdCount(adCount)
                .build();

        // Only exceptions thrown while starting the request are caught here. They are logged and
        // reported to the callback as code 12.
        try {

            // The listener methods are called back by the SDK after this method has returned.
            vfNative.loadNtExpressVn(slot, new TTVfNative.NtExpressVfListener() {
                @Override
                public void onError(int code, String message) {
                    LogUtil.d("advertise_new", "获取头条广告失败：" + message);
                    if (callback != null) {
                        AdError2 error=new AdError2(12,message);
                        callback.onError(scene, error);
                    }
                }

                @Override
                public void onNtExpressVnLoad(List<TTNtExpressObject> list) {
                    // An empty result reaches the callback as a load failure, code 12.
                    if (list == null || list.size() == 0) {
                        LogUtil.d("advertise_new", "获取穿山甲广告: 失败 onNativeExpressAdLoad called");
                        if (callback != null) {
                            callback.onError(scene, new AdError2(12, "empty ad list"));
                        }
                        return;
                    }
                    AdPingback.logAdRequestSuccess(scene, AdConstants.AdNetwork.TT.getValue(), 1);
                    LogUtil.d("advertise_new", "获取穿山甲广告: 成功：" + list.size());

                    // Only the first ad is used, even if the list holds more.
                    expressObject = list.get(0);
                    expressObject.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                        @Override
                        public void onClicked(View view, int type) {
                            AdActionInfo.AdActionKind actionKind = AdActionInfo.AdActionKind.Download;
                            // Maps the SDK interaction type to the action kind used in the click
                            // ping; any unlisted type keeps the Download default.
                            switch (expressObject.getInteractionType()) {
                                case 4:
                                    actionKind = AdActionInfo.AdActionKind.Download;
                                    break;
                                case 5:
                                    actionKind = AdActionInfo.AdActionKind.Dial;
                                    break;
                                case 3:
                                    actionKind = AdActionInfo.AdActionKind.H5;
                                    break;
                                case 2:
                                    actionKind = AdActionInfo.AdActionKind.Browser;
                                    break;
                                default:
                                    break;
                            }
                            if (!clicked) {
                                clicked = true;
                                AdPingback.logAdClick(scene, AdConstants.AdNetwork.TT.getValue(), actionKind.getValue(), null);
                            }
                        }

                        @Override
                        public void onShow(View view, int type) {
                            LogUtil.d("advertise_new", "穿山甲广告: onAdShow()");
                            if (!shown) {
                                shown = true;
                                AdPingback.logAdPresent(scene, AdConstants.AdNetwork.TT.getValue(), -1L);
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            // Render failures use code 10, which keeps them apart from the code 12
                            // used for load failures.
                            LogUtil.d("advertise_new", "穿山甲广告: onRenderFail" + msg);
                            AdError2 error = new AdError2(10, msg);
                            callback.onError(scene, error);

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            LogUtil.d("advertise_new", "穿山甲广告: onRenderSuccess");
                            // Clearing the container first stops repeated renders from stacking
                            // views. The callback still gets the view when the container is null.
                            if (container != null) {
                                container.removeAllViews();
                                container.addView(view);
                                container.setVisibility(View.VISIBLE);
                            }
                            callback.onSuccess(scene, view);
                        }
                    });

                    // These listeners are attached before render() so that they are in place when
                    // rendering starts.
                    setupDislike(expressObject, false);
                    setupDownloadListener(expressObject);
                    expressObject.render();

                }
            });

        } catch (Exception e) {
            LogUtil.d("advertise_new", "穿山甲广告获取异常: " + e.getMessage());
            if (callback != null) {
                callback.onError(scene, new AdError2(12, String.valueOf(e.getMessage())));
            }
        }
    }


    /**
     * With customDislike false, the SDK's own dislike flow is bound to the activity. With true, a
     * CustomDislikeDialog is built from the ad's filter words, and nothing is set when there are
     * none. load() only passes false.
     */
    private void setupDislike(final TTNtExpressObject expressObject, boolean customDislike) {
        if (!customDislike) {
            expressObject.setDislikeCallback(activity, new TTVfDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    // The chosen reason is logged, then the ad is removed from view.
                    AdPingback.logUnlikeClick(value, scene);
                    hideContainer();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onRefuse() {

                }
            });
            return;
        }

        List<FilterWord> words = expressObject.getFilterWords();
        if (words == null || words.isEmpty()) {
            return;
        }

        CustomDislikeDialog dislikeDialog = new CustomDislikeDialog(activity, words);
        dislikeDialog.setListener(new CustomDislikeDialog.FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterWord word) {
                AdPingback.logUnlikeClick(word.getName(), scene);
                hideContainer();
            }
        });
        expressObject.setDislikeDialog(dislikeDialog);
    }

    /**
     * GONE, rather than INVISIBLE, lets the surrounding layout close the gap the ad left.
     */
    private void hideContainer() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * Picks a per-scene position label for TTDownloadListener; unknown scenes get an empty label.
     * The listener is only attached when the interaction type is 4, the type that onClicked maps
     * to Download.
     */
    private void setupDownloadListener(TTNtExpressObject ad) {
        String recomPos = "";
        switch (scene) {
            case 0:
                recomPos = "clean_report";
                break;
            case 1:
                recomPos = "setup_rec";
                break;
            case 2:
                recomPos = "setup_other";
                break;
            case 3:
                recomPos = "lock_charge";
                break;
            case 4:
                recomPos = "lock_common";
                break;
            default:
                break;
        }
        if (expressObject.getInteractionType() == 4) {
            expressObject.setDownloadListener(new TTDownloadListener(recomPos));
        }
    }

    public View getContainer() {
        return container;
    }
}
