/*
 * Shows one feed ad per instance, filled from one of three sources named QD, TT and GDT, and
 * reports each request, response, exposure and click under the host's pageName. requestAd3 hands a
 * FeedAdHandler a router whose load methods fetch from one source and report success or failure
 * back to that same handler. The handler then calls the AdCallback given here, which funnels every
 * result into bindAdData. QD entries fill the inflated picture, title and button, while TT and GDT
 * views go into adContainer. Exposures also update a per-day show count kept in PreferenceUtil for
 * the matching position key.
 */
package com.evrovan.androidtool.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bykv.vk.openvk.FilterWord;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.VfSlot;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.MediaEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.ad.AdLoader;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.ad.AdResult;
import com.evrovan.androidtool.ad.FeedAdHandler;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.ad.TTDownloadListener;
import com.evrovan.androidtool.adimage.AdLoadManager;
import com.evrovan.androidtool.adimage.CustomDislikeDialog;
import com.evrovan.androidtool.adimage.AdConstants.AdNetwork;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.adimage.model.AdListResponse;
import com.evrovan.androidtool.adimage.expressad.AdPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.ScreenUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用于展示内容：
 * 1. 广点通/穿山甲/奇点广告
 *
 */
public class CleanAdItemView extends LinearLayout {

    public static final String TAG = "CleanAdItemView";

    /**
     * Host hooks: onAdPrepared fires before the view is filled, onAdDismissed after a click or a
     * GDT close, and onAdDisliked after a reason is picked in the default TT dislike dialog.
     */
    public interface AdDataCallback {

        /**
         * Called from bindAdData for every non-null result, before the network-specific binding
         * runs, so the host may reveal the view first.
         */
        void onAdPrepared();
        /**
         * Fired by QD clicks, GDT clicks, GDT close events and TT clicks; for TT the express
         * object is destroyed right after, and only when a callback is set.
         */
        void onAdDismissed();
        void onAdDisliked();

    }

    /**
     * Page label passed to every AdReporter call and to download listeners; views built from XML
     * keep the empty string.
     */
    private String pageName = "";

    /**
     * Position key sent to the QD server and used by recordAdShow to pick which counter to update;
     * anything other than the three known keys leaves the counters untouched.
     */
    private String posKey = "";
    private String ttCodeId = "";
    private String gdtPosId = "";
    /**
     * True only when the page-name constructor matched one of its three known pages.
     */
    private boolean adConfigured;

    private ImageView bigPicView;
    private TextView titleView;
    private PressTextView actionButton;
    private TextView tagView;
    private RelativeLayout picLayout;
    private View infoLayout;
    //GDT 和 TT 广告视图容器
    private NativeAdContainer adContainer;
    private MediaView mediaView;

    /**
     * Root of the inflated layout: the margin setters change its layout params, and the default
     * dislike dialog takes its context as an Activity.
     */
    private View adRootView;

    /**
     * Shared by all three networks, so at most one click report per view instance; nothing in this
     * class clears it.
     */
    private boolean clickReported;
    /**
     * Same one-shot rule as clickReported, for exposure reports; recordAdShow still runs on every
     * exposure.
     */
    private boolean exposureReported;
    /**
     * May be null; every use is guarded, so without a host callback binding and reporting still
     * happen.
     */
    private AdDataCallback callback;
    /**
     * Starts true, so the picture height set in initViews stays until setFullScreen(false)
     * replaces it.
     */
    private boolean fullScreen = true;

    /**
     * Pixels subtracted from the screen width before the TT and GDT ad widths and the
     * non-full-screen picture height are computed; set it before requestAd3 or those widths use 0.
     */
    private int paddingScreen;

    //GDT
    private NativeExpressADData2 gdtAd;

    /**
     * Attached only to GDT video ads in bindGdtAd; each callback just logs the playback event.
     */
    private MediaEventListener mediaListener = new MediaEventListener() {
        @Override
        public void onVideoCache() {
            LogUtil.d(TAG, "onVideoCache() called");
        }

        @Override
        public void onVideoStart() {
            LogUtil.d(TAG, "onVideoStart() called");
        }

        @Override
        public void onVideoResume() {
            LogUtil.d(TAG, "onVideoResume() called");
        }

        @Override
        public void onVideoPause() {
            LogUtil.d(TAG, "onVideoPause() called");
        }

        @Override
        public void onVideoComplete() {
            LogUtil.d(TAG, "onVideoComplete() called");
        }

        @Override
        public void onVideoError() {
            LogUtil.d(TAG, "onVideoError() called");
        }
    };

    /**
     * Inflation constructor: pageName stays empty, so posKey keeps its "personal_center" default
     * and both network ids stay empty.
     */
    public CleanAdItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CleanAdItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * pageName must be non-null, since equals is called on it; an unmatched name such as "Other"
     * keeps posKey "personal_center", empty ids and adConfigured false.
     */
    public CleanAdItemView(Context context, String pageName) {
        super(context);
        this.pageName = pageName;

        // Default kept by the PersonalCenter branch and by any page name that matches none of the
        // branches.
        posKey = "personal_center";
        if (this.pageName.equals("PersonalCenter")) {
            ttCodeId = "YOUR_TT_CODE_ID_PERSONAL_CENTER";
            gdtPosId = "YOUR_GDT_POS_ID_PERSONAL_CENTER";
            adConfigured = true;
        } else if (this.pageName.equals("AppDetailsActivity")) {
            ttCodeId = "YOUR_TT_CODE_ID_DETAILS_PAGE";
            posKey = "detail_page";
            gdtPosId = "YOUR_GDT_POS_ID_DETAILS_PAGE";
            adConfigured = true;
        } else if (this.pageName.equals("CleanCacheActivity")) {
            ttCodeId = "YOUR_TT_CODE_ID_CLEAN_CACHE";
            posKey = "clean_cache";
            gdtPosId = "YOUR_GDT_POS_ID_CLEAN_CACHE";
            adConfigured = true;
        }
        initViews();
    }

    /**
     * Every constructor calls this last, so all view fields exist before any setter or ad callback
     * can touch them.
     */
    private void initViews() {
        View.inflate(getContext(), getLayoutId(), this);

        picLayout = (RelativeLayout) findViewById(R.id.layout_pic);
        // Starts at the full-screen picture height; setFullScreen(false) and setAdPaddingScreen
        // later overwrite it from the screen width.
        picLayout.getLayoutParams().height = ScreenUtil.getFullScreenPicHeight(getContext());
        bigPicView = (ImageView) findViewById(R.id.iv_ad_big_pic);
        titleView = (TextView) findViewById(R.id.tv_ad_title);
        actionButton = (PressTextView) findViewById(R.id.btn_ad);
        tagView = (TextView) findViewById(R.id.tv_ad_tag);
        infoLayout = findViewById(R.id.layout_info);

        adRootView = findViewById(R.id.ad_root_view);
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);
        mediaView = (MediaView) findViewById(R.id.media_view);

        setGravity(Gravity.CENTER);
    }

    public void setOnAdDataCallback(AdDataCallback listener) {
        callback = listener;
    }

    /**
     * Entry point for loading: the FeedAdHandler picks the source order and calls the router, each
     * loader reports back through adHandler, and the handler's final AdCallback binds whatever
     * object it returns.
     */
    public void requestAd3() {
        Log.d(TAG, "requestAd() called");
        FeedAdHandler adHandler = new FeedAdHandler(getContext());
        adHandler.loadAd(
                posKey,
                new AdLoader.AdSourceRouter() {
                    @Override
                    public void loadQd(AdLoader.AdListCallback callback) {
                        Log.d(TAG, "获取奇点广告， key: " + posKey);
                        // Query for one QD ad at this posKey, with the device IMEI from PBManager;
                        // the values are appended to QD_AD_URL by Utils.getUrl.
                        Map<String, String> params = new HashMap<>();
                        params.put("iv", "785");
                        params.put("poskey", posKey);
                        params.put("count", "1");
                        params.put("imei", PBManager.getInstance().getIMEI());
                        String url = Utils.getUrl(AppConstants.QD_AD_URL, params);

                        NetworkRequest.get(
                                url,
                                AdListResponse.class,
                                new com.android.volley.Response.Listener<AdListResponse>() {
                                    @Override
                                    public void onResponse(AdListResponse response) {
                                        // A null response, null list and empty list are all
                                        // treated as a failed QD load, so the handler can move on.
                                        if ((response == null)
                                                || (response.adList == null)
                                                || (response.adList.isEmpty())) {
                                            Log.e(TAG, "奇点广告请求返回空");
                                            adHandler.onTtExpressError(-1, "QD error");
                                            return;
                                        }
                                        Log.e(TAG, "奇点广告请求成功");
                                        // The whole list goes to the handler; bindAppAd later
                                        // receives one AdAppEntry through onExpressLoaded.
                                        adHandler.onQdLoaded(response.adList);
                                        com.evrovan.androidtool.ad.AdReporter.responseQd(pageName);
                                    }
                                },
                                new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e(TAG, "奇点广告请求出错: " + error.getMessage());
                                        adHandler.onTtExpressError(-1, "QD error");
                                    }
                                },
                                false);
                        // Runs right after the request is queued, so the request report is sent
                        // before any response report.
                        com.evrovan.androidtool.ad.AdReporter.requestQd(pageName);
                    }

                    @Override
                    public void loadTt(AdLoader.AdListCallback callback) {
                        Log.d(TAG, "获取穿山甲广告 , 广告ID: " + ttCodeId);
                        // The handler passed in is the one that receives the TT load and render
                        // results.
                        loadTtAd(adHandler);
                    }

                    @Override
                    public void loadGdt(AdLoader.AdListCallback callback) {
                        Log.d(TAG, "获取广点通广告, 广告ID: " + gdtPosId);
                        loadGdtAd(adHandler);
                    }
                },
                new AdLoader.AdCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.d(TAG, "获取广告失败: " + msg);
                    }

                    @Override
                    public void onAdLoaded(Object adResult) {
                        // For a TT result the handler wraps the express object in an AdResult;
                        // only that object is bound.
                        bindAdData((Object) ((AdResult) adResult).expressObject);
                    }

                    @Override
                    public void onExpressLoaded(Object appEntry) {
                        bindAdData((Object) (AdAppEntry) appEntry);
                    }

                    @Override
                    public void onNativeLoaded(Object adData2) {
                        bindAdData((Object) (NativeExpressADData2) adData2);
                    }
                });
    }

    /**
     * Requests one GDT express ad whose width is the screen width minus paddingScreen, converted
     * by Utils.px2dp4Ad; success is reported to adHandler only after the ad has rendered.
     */
    private void loadGdtAd(FeedAdHandler adHandler) {
        com.evrovan.androidtool.ad.AdReporter.requestGdt(pageName);
        // 广告宽度 (dp)
        int adWidth =
                Utils.px2dp4Ad(
                        ScreenUtil.getScreenWidth(MainApplication.getInstance())
                                - paddingScreen);
        try {
            // Any exception thrown while building, configuring or starting the request is caught
            // below and reported to the handler as error -1.
            NativeExpressAD2 adManager =
                    new NativeExpressAD2(getContext(), gdtPosId, new NativeExpressAD2.AdLoadListener() {
                        @Override
                        public void onLoadSuccess(List<NativeExpressADData2> list) {
                            LogUtil.d(TAG, "GDT广告 onADLoaded() called ");
                            // A null first element counts as no data and ends the load with error
                            // 404 before any success report.
                            if (list.get(0) == null) {
                                adHandler.onQdError(404, "没有数据");
                                return;
                            }
                            // The response report is sent once data arrives, before rendering; a
                            // later render failure is still reported to the handler as an error.
                            com.evrovan.androidtool.ad.AdReporter.responseGdt(pageName);
                            NativeExpressADData2 data = list.get(0);
                            // The event listener must be attached before render(), since the
                            // render outcome arrives through onRenderSuccess or onRenderFail on
                            // it.
                            data.setAdEventListener(new AdEventListener() {
                                @Override
                                public void onAdClosed() {
                                    LogUtil.d(TAG, "GDT广告 onADClosed() called");
                                    adContainer.removeAllViews();
                                    if (callback != null) {
                                        callback.onAdDismissed();
                                    }
                                }

                                @Override
                                public void onClick() {
                                    LogUtil.d(TAG, "GDT广告 onADClicked() called");
                                    if (!clickReported) {
                                        clickReported = true;
                                        // Reported once per view instance; later clicks skip the
                                        // report but still notify the host.
                                        com.evrovan.androidtool.ad.AdReporter.clickGdt(pageName, "", "");
                                    }
                                    if (callback != null) {
                                        callback.onAdDismissed();
                                    }
                                }

                                @Override
                                public void onExposed() {
                                    LogUtil.d(TAG, "GDT广告 onADExposure() called");
                                    if (!exposureReported) {
                                        exposureReported = true;
                                        com.evrovan.androidtool.ad.AdReporter.showGdt(pageName, "");
                                    }
                                    // Counts every exposure, while the GDT show report above is
                                    // sent only for the first.
                                    recordAdShow();
                                }

                                @Override
                                public void onRenderFail() {
                                    LogUtil.d(TAG, "GDT广告 onRenderFail() called ");
                                    adHandler.onQdError(404, "onRenderFail()");
                                }

                                @Override
                                public void onRenderSuccess() {
                                    LogUtil.d(TAG, "GDT广告 onRenderSuccess() called");
                                    // Only now does the handler learn of the ad; it forwards the
                                    // list, and onNativeLoaded binds the chosen item.
                                    adHandler.onGdtLoaded(list);
                                }
                            });
                            // Starts rendering; the listener above decides whether the handler
                            // sees success or an error.
                            data.render();
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            LogUtil.d(TAG,
                                    "GDT广告 onNoAD() :" + String.format(Locale.getDefault(),
                                    "onNoAD, error code: %d, error msg: %s", Integer.valueOf(error.getErrorCode()),
                                    error.getErrorMsg()));
                            // The SDK's own error code and message are passed through so the
                            // handler can fall back to another source.
                            adHandler.onQdError(error.getErrorCode(), error.getErrorMsg());
                        }
                    });
            // Video settings come from getVideoOption; the width is in dp, height 0, and the count
            // of 1 matches the single item used above.
            adManager.setVideoOption2(getVideoOption());
            adManager.setAdSize(adWidth, 0);
            adManager.loadAd(1);
        }catch (Exception e){
            // Mirrors the no-ad path, so a thrown exception still lets the handler continue.
            Log.e(TAG, "GDT广告请求异常: " + e.getMessage());
            adHandler.onQdError(-1, "GDT error");
        }
    }

    /**
     * Requests one TT express ad sized to the same dp width as GDT; like GDT, the handler is told
     * of success only after render succeeds.
     */
    private void loadTtAd(FeedAdHandler adHandler) {
        com.evrovan.androidtool.ad.AdReporter.requestTt(pageName);
        TTVfNative adNative =
                TTAdSdkManager.getAdManager()
                        .createVfNative(MainApplication.getInstance());
        // 广告宽度 (dp)
        int adWidth =
                Utils.px2dp4Ad(
                        ScreenUtil.getScreenWidth(MainApplication.getInstance())
                                - paddingScreen);
        // Slot for a single ad with deep links allowed, express width adWidth and height 0, and
        // 640 by 320 accepted images.
        VfSlot adSlot =
                new VfSlot.Builder()
                        .setCodeId(ttCodeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(adWidth, 0.0F)
                        .setImageAcceptedSize(640, 320)
                        .build();

        // The load callback only receives objects; a successful load is followed by render(),
        // which decides the final outcome.
        adNative.loadNtExpressVn(adSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "]");
                adHandler.onTtError(code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> list) {
                // A null or empty list is reported as error -1, the same as a render failure.
                if (list != null && list.size() > 0) {
                    Log.d(TAG, "onNativeExpressAdLoad called");
                    TTNtExpressObject expressAd = list.get(0);
                    expressAd.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                        @Override
                        public void onClicked(View view, int type) {
                            LogUtil.d(TAG, "TT广告 onAdClicked() called with: i = [" + type + "]");
                            // Notify the host first, then destroy the express object; neither step
                            // runs without a callback.
                            if (callback != null) {
                                callback.onAdDismissed();
                                expressAd.destroy();
                            }
                            if (!clickReported) {
                                clickReported = true;
                                // The click report carries the interaction type mapped by
                                // toAdTypeCode, for example type 4 becomes AdReporter.VALUE_SIX.
                                com.evrovan.androidtool.ad.AdReporter.clickTt(pageName, "" + toAdTypeCode(type));
                            }
                        }

                        @Override
                        public void onShow(View view, int type) {
                            LogUtil.d(TAG, "TT广告 onAdShow() called with: i = [" + type + "]");
                            // Counted on every show; the TT show report below goes out only for
                            // the first exposure of this view.
                            recordAdShow();
                            if (!exposureReported) {
                                exposureReported = true;
                                com.evrovan.androidtool.ad.AdReporter.showTt(pageName, "" + toAdTypeCode(type));
                            }
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            LogUtil.d(TAG,
                                    "TT广告 onRenderFail() called with: s = [" + msg + "], i = [" + code + "]");
                            // The SDK message and code are logged only; the handler always gets -1
                            // and "TT error".
                            adHandler.onTtError(-1, "TT error");
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            LogUtil.d(TAG,
                                    "TT广告 onRenderSuccess() called with: w = [" + view.getWidth() + "], h = ["
                                    + view.getHeight() + "]");
                            // Wrapped in a one-element list because onTtExpressLoaded takes a
                            // list.
                            List ads = new ArrayList<>();
                            ads.add(expressAd);
                            adHandler.onTtExpressLoaded(ads);
                            // The TT response report waits for a successful render, unlike GDT,
                            // which reports before rendering.
                            com.evrovan.androidtool.ad.AdReporter.responseTt(pageName);
                        }
                    });
                    // This listener is built from pageName alone; bindTtAd may add another for
                    // download-type ads.
                    expressAd.setDownloadListener(new TTDownloadListener(pageName));
                    expressAd.render();
                } else {
                    Log.d(TAG, "onError() called");
                    // Covers the null or empty list case so the handler can continue.
                    adHandler.onTtError(-1, "TT error");
                }
            }
        });
    }

    /**
     * Null input is ignored with no host callback; otherwise onAdPrepared fires first, then the
     * runtime type picks the binder, and an unmatched type only triggers the callback.
     */
    private <E> void bindAdData(E adData) {
        if (adData == null) {
            return;
        }

        if (callback != null) {
            callback.onAdPrepared();
        }

        // AdAppEntry comes from QD, TTNtExpressObject from TT and NativeExpressADData2 from GDT,
        // matching the three AdCallback methods above.
        if (adData instanceof AdAppEntry) {
            bindAppAd((AdAppEntry) adData);
        } else if (adData instanceof TTNtExpressObject) {
            bindTtAd((TTNtExpressObject) adData);
        } else if (adData instanceof NativeExpressADData2) {
            bindGdtAd((NativeExpressADData2) adData);
        }
    }

    /**
     * Fills the inflated QD layout, wires all clicks to onAdClicked2, reports the first exposure,
     * fires the impression tracking URLs and counts the show; all of this runs at bind time, not
     * when the view becomes visible.
     */
    private void bindAppAd(AdAppEntry adEntry) {

        if (adEntry.imgs != null && !adEntry.imgs.isEmpty()) {
            // Requires the view's context to be an Activity; the image load is skipped if that
            // Activity is destroyed, and only the first image is used.
            Activity activity = (Activity) getContext();
            if (bigPicView != null && !Utils.isDestroy(activity)) {
                Glide.with(getContext()).load(adEntry.imgs.get(0).url).into(bigPicView);
            }
        }

        if (!TextUtils.isEmpty(adEntry.title)) {
            titleView.setText(adEntry.getTitle());
        }

        // Picture, info area and action button share one handler, so any of them counts as the
        // click.
        bigPicView.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onAdClicked2(adEntry);
                    }
                });

        infoLayout.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClicked2(adEntry);
                    }
                });

        // Only non-download ads get the web-page label; download ads keep the button text from the
        // layout.
        if (!adEntry.isDownloadAd()) {
            actionButton.setText(getContext().getString(R.string.btn_ad_h5));
        }
        actionButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClicked2(adEntry);
                    }
                });

        // Report type code: "2" for a download ad even if it also has a deep link, "3" for a deep
        // link only, otherwise "1"; onAdClicked2 uses the same rules.
        String adTypeCode = "1";
        if (adEntry.isDownloadAd()) {
            adTypeCode = "2";
        } else if (hasDeepLink(adEntry)) {
            adTypeCode = "3";
        }

        // The creative id and type code go with the first exposure of this instance only.
        if (!exposureReported) {
            exposureReported = true;
            com.evrovan.androidtool.ad.AdReporter.showQd(pageName, "" + adEntry.creativeId, adTypeCode);
        }

        // 上报广告 impTrackUrls
        AdLoadManager.trackClicks(adEntry.impTrackUrls);

        // Counted once per bind, since QD has no exposure callback here.
        recordAdShow();
    }

    /*
     * 清除GDT和TT广告显示容器
     */
    public void clearAdViews() {
        // Guards against a null container and skips the removal when it is already empty.
        if (adContainer != null) {
            if (adContainer.getChildCount() != 0) {
                adContainer.removeAllViews();
            }
        }
    }

    /**
     * Replaces the container's contents with the rendered TT view, makes both the container and
     * this view visible, and wires the default dislike dialog.
     */
    private void bindTtAd(TTNtExpressObject ad) {
        Log.d(TAG, "bindTTExpressData() called with: ad = [" + ad + "]");
        // Clearing first keeps only one ad view in the container when a new ad is bound.
        clearAdViews();
        adContainer.addView(ad.getExpressNtView());
        adContainer.setVisibility(VISIBLE);
        setVisibility(View.VISIBLE);

        // Always the default dialog here, so the custom-dialog branch of setupDislike is not
        // reached from this class.
        setupDislike(ad, false);

        int adInteractionType = ad.getInteractionType();
        // 4: 下载类广告
        if (adInteractionType == 4) {
            // Added only for interaction type 4, and built from the context plus pageName.
            ad.setDownloadListener(
                    new TTDownloadListener(getContext(), pageName));
        }
    }

    /**
     * Custom mode installs a dialog that hides this view on selection; default mode registers a
     * callback that forwards the choice to the host as onAdDisliked.
     */
    private void setupDislike(final TTNtExpressObject ad, boolean useCustom) {
        if (useCustom) { // 使用自定制的 Dislike 弹窗
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words the custom path returns early and leaves no dislike dialog set.
            if (words == null || words.isEmpty()) {
                return;
            }
            CustomDislikeDialog dialog = new CustomDislikeDialog(getContext(), words);
            dialog.setListener(
                    new CustomDislikeDialog.FilterSelectListener() {
                        @Override
                        public void onFilterSelected(FilterWord filterWord) {
                            clearAdViews();
                            setVisibility(GONE);
                        }
                    });
            // Returning here keeps the default callback below from also being registered.
            ad.setDislikeDialog(dialog);
            return;
        }
        // 使用系统默认的 Dislike 弹窗
        Activity activity = (Activity) adRootView.getContext();
        // The cast above requires adRootView's context to be an Activity; this check only covers
        // null.
        if (activity == null) {
            return;
        }

        ad.setDislikeCallback(
                activity,
                new TTVfDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        // Only a selected reason reaches the host; cancel and refuse do nothing.
                        if (callback != null) {
                            callback.onAdDisliked();
                        }
                    }

                    @Override
                    public void onCancel() {}

                    @Override
                    public void onRefuse() {

                    }
                });
    }

    /**
     * Logs a GDT request success for this page, destroys any GDT ad already held so only one is
     * owned, then swaps the new ad's view into the container.
     */
    private void bindGdtAd(NativeExpressADData2 ad) {
        AdPingback.logAdRequestSuccessByPage(pageName, AdNetwork.GDT.getValue(), 1);

        // The field owns one GDT ad at a time; destroyAd releases the one kept here.
        if (gdtAd != null) {
            gdtAd.destroy();
        }
        gdtAd = ad;
        // Playback callbacks are attached only to video ads.
        if (gdtAd.isVideoAd()) {
            gdtAd.setMediaListener(mediaListener);
        }

        // Unlike bindTtAd, the container's own visibility is not changed here, only this view's.
        clearAdViews();
        adContainer.addView(gdtAd.getAdView());
        setVisibility(View.VISIBLE);
    }

    /**
     * Handles a QD click: report once, act by ad kind, fire the click tracking URLs, then tell the
     * host to dismiss.
     */
    private void onAdClicked2(AdAppEntry appEntry) {

        String adTypeCode = "1";
        if (appEntry.isDownloadAd()) {
            adTypeCode = "2";
        } else if (hasDeepLink(appEntry)) {
            adTypeCode = "3";
        }
        if (!clickReported) {
            clickReported = true;
            com.evrovan.androidtool.ad.AdReporter.clickQd(
                    pageName, "" + appEntry.creativeId, adTypeCode);
        }

        // Download takes priority over a deep link, for example an entry with both is downloaded
        // rather than opened.
        if (appEntry.isDownloadAd()) {
            downloadApp(appEntry);
        } else if (hasDeepLink(appEntry)) {
            openDeepLink(appEntry);
        } else {
            openWebPage(appEntry);
        }

        // 上报广告 clickTrackUrls
        AdLoadManager.trackClicks(appEntry.clickTrackUrls);

        // Runs after the action has started, whichever branch was taken.
        if (callback != null) {
            callback.onAdDismissed();
        }
    }

    /**
     * True only when appInfo exists and its deepLink is non-empty.
     */
    private boolean hasDeepLink(AdAppEntry adAppEntry) {
        return adAppEntry.appInfo != null && !TextUtils.isEmpty(adAppEntry.appInfo.deepLink);
    }

    /**
     * Converts the QD entry to an AppEntry tagged with pageName and queues it in the shared
     * DownloadManager.
     */
    private void downloadApp(AdAppEntry adAppEntry) {
        AppEntry appEntry = AdAppEntry.getAppEntry(adAppEntry, pageName);
        DownloadManager.getInstance().add(appEntry, null);
    }

    private void openDeepLink(AdAppEntry adAppEntry) {
        Intent deepLinkIntent = adAppEntry.getAppDeepLinkIntent();
        // A missing intent, or one that AppUtil.isIntentAvailable rejects, falls back to the web
        // page.
        if (deepLinkIntent == null || !AppUtil.isIntentAvailable(getContext(), deepLinkIntent)) {
            openWebPage(adAppEntry);
        } else {
            getContext().startActivity(deepLinkIntent);
        }
    }

    /**
     * Opens the ad link in WebPushActivity with its title; the intent is built from
     * MobileTools.getInstance() but started from this view's context.
     */
    private void openWebPage(AdAppEntry adAppEntry) {
        Intent intent = new Intent(MobileTools.getInstance(), WebPushActivity.class);
        intent.putExtra("key_from", "sign_in_button");
        intent.putExtra("title", adAppEntry.getTitle());
        intent.putExtra("url", adAppEntry.getLink());
        getContext().startActivity(intent);
    }

    public void setMarginBottom(int margin) {
        // Applies only when the root's params are LinearLayout params; other parent types are left
        // unchanged.
        if (adRootView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) adRootView.getLayoutParams();
            params.bottomMargin = margin;
            adRootView.setLayoutParams(params);
        }
    }

    public void setMargins(int left, int top, int right, int bottom) {
        // Applies only for FrameLayout params, so on a LinearLayout parent this call is a no-op
        // and setMarginBottom is the one that works.
        if (adRootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) adRootView.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            adRootView.setLayoutParams(params);
        }
    }

    /**
     * Changes only left and right padding, keeping top and bottom.
     */
    public void setLayoutInfoLRPadding(int padding) {
        infoLayout.setPadding(
                padding,
                infoLayout.getPaddingTop(),
                padding,
                infoLayout.getPaddingBottom());
    }

    /**
     * Called from initViews during construction, so an override must not rely on subclass fields
     * being set.
     */
    public int getLayoutId() {
        return R.layout.layout_clean_ad_big;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;

        // Only false changes the layout: the picture height is recomputed from screen width minus
        // paddingScreen; true just stores the flag and keeps the current height.
        if (!this.fullScreen) {
            picLayout.getLayoutParams().height =
                    ScreenUtil.getAdPicHeight(ScreenUtil.getScreenWidth(getContext()) - paddingScreen);
            // Color 0 is fully transparent, removing the picture's background.
            bigPicView.setBackgroundColor(0);
        }
    }

    /**
     * Releases only the GDT ad; TT express objects are destroyed only in their click handler.
     */
    public void destroyAd() {
        if (gdtAd != null) {
            gdtAd.destroy();
        }
    }

    public void setAdPaddingScreen(int paddingScreen) {
        this.paddingScreen = paddingScreen;
        // In full-screen mode only the stored padding changes; otherwise the picture height is
        // recomputed at once.
        if (!fullScreen)
            picLayout.getLayoutParams().height =
                    ScreenUtil.getAdPicHeight(ScreenUtil.getScreenWidth(getContext()) - paddingScreen);
    }

    // 将穿山甲广告的交互类型转换为上报值
    private int toAdTypeCode(int adType) {
        int adTypeValue = 0;
        // Maps TT interaction types 2, 3, 4 and 5 to AdReporter constants; any other type, for
        // example 1, yields 0.
        switch (adType) {
            case 2:
                adTypeValue = AdReporter.VALUE_NINE;
                break;
            case 3:
                adTypeValue = AdReporter.VALUE_EIGHT;
                break;
            case 4:
                adTypeValue = AdReporter.VALUE_SIX;
                break;
            case 5:
                adTypeValue = AdReporter.VALUE_SEVEN;
                break;
        }
        return adTypeValue;
    }

    /**
     * Shared GDT video settings: auto-play by the WIFI policy, muted while auto-playing, sound in
     * the detail page, and 0 for both duration limits.
     */
    public static com.qq.e.ads.nativ.express2.VideoOption2 getVideoOption() {
        com.qq.e.ads.nativ.express2.VideoOption2.Builder builder =
                new com.qq.e.ads.nativ.express2.VideoOption2.Builder();
        builder.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(false) // 视频详情页播放时不静音
                .setMaxVideoDuration(0) // 允许的最大时长
                .setMinVideoDuration(0); // 允许的最小时长
        return builder.build();
    }

    /**
     * Keeps a per-day show count for the current posKey: if the last stored show time is today the
     * count is increased, for example stored 3 becomes 4; otherwise it restarts at 1, and the time
     * is then set to now.
     */
    private void recordAdShow() {
        int count;
        if ("personal_center".equals(posKey)) {
            long lastTime = PreferenceUtil.getLastPersonalCenterAdShowTime();
            if (DateUtils.isToday(lastTime)) {
                count = 1 + PreferenceUtil.getPersonalCenterAdShowNum();
            } else {
                count = 1;
            }
            PreferenceUtil.setPersonalCenterAdShowNum(count);
            PreferenceUtil.setLastPersonalCenterAdShowTime(System.currentTimeMillis());
        } else if ("detail_page".equals(posKey)) {
            long lastTime = PreferenceUtil.getLastDetailsPageAdShowTime();
            if (DateUtils.isToday(lastTime)) {
                count = 1 + PreferenceUtil.getDetailsPageAdShowNum();
            } else {
                count = 1;
            }
            PreferenceUtil.setDetailsPageAdShowNum(count);
            PreferenceUtil.setLastDetailsPageAdShowTime(System.currentTimeMillis());
        } else if ("clean_cache".equals(posKey)) {
            long lastTime = PreferenceUtil.getLastCleanCacheAdShowTime();
            if (DateUtils.isToday(lastTime)) {
                count = 1 + PreferenceUtil.getCleanCacheAdShowNum();
            } else {
                count = 1;
            }
            PreferenceUtil.setCleanCacheAdShowNum(count);
            PreferenceUtil.setLastCleanCacheAdShowTime(System.currentTimeMillis());
        } else {
            // Unknown keys store nothing; 0 is only logged.
            count = 0;
        }
        LogUtil.d(TAG, "广告展示次数： " + count);
    }

}
