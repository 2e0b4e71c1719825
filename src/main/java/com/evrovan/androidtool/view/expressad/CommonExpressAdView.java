/*
 * Shows one feed ad card that can be filled from one of three sources: a server-side list ad (QD),
 * a TT express ad or a GDT express ad. requestAd gives a FeedAdHandler a router whose three
 * loaders fetch from each source and report success or failure back to that same handler. Its
 * AdCallback receives the loaded object, and bindData dispatches it by runtime type to a show
 * method. QD ads fill the inflated image, title and button views and handle their own clicks,
 * while TT and GDT ads place an SDK-rendered view into adContainer. Per-instance flags keep
 * request, response, click and exposure reports to one each, and exposures also raise a per-day
 * show counter stored in preferences.
 */
package com.evrovan.androidtool.view.expressad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.evrovan.androidtool.adimage.AdConstants;
import com.evrovan.androidtool.adimage.AdLoadManager;
import com.evrovan.androidtool.adimage.CustomDislikeDialog;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.adimage.model.AdListResponse;
import com.evrovan.androidtool.adimage.expressad.AdPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.PressTextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonExpressAdView extends LinearLayout {

    public static final String TAG = "CommonExpressAdView";

    /*广告数据回调*/
    public interface AdDataCallback {
        void onAdPrepared();
        void onAdClicked3();
        void onAdDismissed();
    }

    /**
     * Sent with every AdReporter call and used to build the download entry; the XML constructors
     * leave it as an empty string.
     */
    private String slotId = ""; // 广告位标识符
    /**
     * Used both as the QD request's poskey parameter and as the prefix of the preference keys that
     * recordShowCount reads and writes.
     */
    private String posKey = "";

    private String ttCodeId = ""; // 穿山甲广告位ID
    private String gdtPosId = ""; // 广点通广告位ID

    private RelativeLayout picLayout;
    private ImageView adImage;
    private TextView titleView;
    private PressTextView actionButton;// 下载&打开按钮
    private View infoLayout;
    private TextView tagView; // "广告"标识
    private View rootView;
    private NativeAdContainer adContainer; // 模板广告容器

    private NativeExpressADData2 expressData;
    private AdDataCallback callback;

    /**
     * Subtracted from the screen width for the TT and GDT requested widths and for the
     * non-full-screen picture height, so it must be set before requestAd for the requests to use
     * it.
     */
    private int adPadding; // 外层左右padding
    private boolean fullScreen;
    private boolean visible;

    /* Cache results of the ad pingback report */
    private boolean clicked;
    private boolean exposed;

    /**
     * The requested and rendered pairs guard the per-source request and response reports in the
     * same way, independently for TT and GDT.
     */
    private boolean ttRequested;
    private boolean ttRendered;
    private boolean gdtRequested;
    private boolean gdtRendered;

    /**
     * When false, recordShowCount returns at once; only the six-argument constructor can turn it
     * off.
     */
    private boolean countShows; // 是否统计展示次数

    private MediaView mediaView;

    /**
     * The XML constructors leave slotId, posKey and both source ids empty and always count shows;
     * only the programmatic constructor below supplies them.
     */
    public CommonExpressAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        visible = true; // 默认可见
        countShows = true;
        fullScreen = true;
        initView();
    }

    public CommonExpressAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        visible = true; // 默认可见
        countShows = true;
        fullScreen = true;
        initView();
    }

    public CommonExpressAdView(Context context, String slotId, String posKey,
                               String ttCodeId, String gdtPosId, boolean countShows) {
        super(context);
        visible = true; // 默认可见
        fullScreen = true;

        this.slotId = slotId;
        this.posKey = posKey;
        this.ttCodeId = ttCodeId;
        this.gdtPosId = gdtPosId;
        this.countShows = countShows;
        initView();
    }

    /**
     * getLayoutId may be overridden, but the layout it returns must contain every id looked up
     * here with the matching view types, or the casts and the picLayout height assignment fail.
     */
    private void initView() {
        inflate(getContext(), getLayoutId(), this);

        picLayout = (RelativeLayout) findViewById(R.id.layout_pic);
        // Sets the picture height from the full screen width; setFullScreen(false) and
        // setAdPaddingScreen later recompute it for a padded width.
        picLayout.getLayoutParams().height = ScreenUtil.getAdPicHeight(getContext());
        adImage = (ImageView) findViewById(R.id.iv_ad_big_pic);
        titleView = (TextView) findViewById(R.id.tv_ad_title);
        actionButton = (PressTextView) findViewById(R.id.btn_ad);
        tagView = (TextView) findViewById(R.id.tv_ad_tag);
        infoLayout = findViewById(R.id.layout_info);
        rootView = findViewById(R.id.ad_root_view);
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);

        mediaView = (MediaView) findViewById(R.id.media_view);

        setGravity(Gravity.CENTER);
    }

    public void setOnAdDataCallback(AdDataCallback callback) {
        this.callback = callback;
    }

    /** Sets the card's list position and requests the ad for it. */
    public void setPosition(int position) {
        requestAd(position);
    }

    public void requestAd(int index) {
        Log.d(TAG, "requestAd() called, pos = " + index);
        // A new handler is created per request and captured by every loader so each source reports
        // its outcome back to this same instance.
        final FeedAdHandler handler = new FeedAdHandler(getContext());
        handler.loadAd(posKey, new AdLoader.AdSourceRouter() {
            @Override
            public void loadQd(final AdLoader.AdListCallback callback) {
                Log.d(TAG, "获取奇点广告， key: " + posKey);
                Map<String, String> params = new HashMap<>();
                // Fixed query values: one ad for this posKey, plus the device id from PBManager,
                // are encoded into the QD URL.
                params.put("iv", "785");
                params.put("poskey", posKey);
                params.put("count", "1");
                params.put("imei", PBManager.getInstance().getIMEI());
                String url = Utils.getUrl(AppConstants.URL_QD_AD, params);
                NetworkRequest.get(url, AdListResponse.class,
                        new Response.Listener<AdListResponse>() {
                            @Override
                            public void onResponse(AdListResponse response) {
                                // A null response, a null list or an empty list are all treated as
                                // a failure and passed to the handler; the first two checks also
                                // guard against a null pointer on adList.
                                if(response == null || response.adList == null || response.adList.isEmpty()) {
                                    Log.e(TAG, "奇点广告请求返回空");
                                    handler.onTtExpressError(-1,"QD error");
                                } else {
                                    Log.e(TAG, "奇点广告请求成功");
                                    handler.onQdLoaded(response.adList);
                                    // The QD response is reported after the handler has received
                                    // the list, and, unlike TT and GDT, on every successful
                                    // response.
                                    AdReporter.responseQd(slotId);
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "奇点广告请求出错: " + error.getMessage());
                                handler.onTtExpressError(-1,"QD error");
                            }
                        }, false);

                // The request report is sent right after the asynchronous GET is queued, so it
                // goes out before any response arrives.
                AdReporter.requestQd(slotId);
            }

            @Override
            public void loadTt(final AdLoader.AdListCallback callback) {
                Log.d(TAG, "获取穿山甲广告 , 广告ID: " + ttCodeId);
                loadTtAd(handler);
            }

            @Override
            public void loadGdt(final AdLoader.AdListCallback callback) {
                Log.d(TAG, "获取广点通广告, 广告ID: " + gdtPosId);
                loadGdtAd(handler);
            }
        }, new AdLoader.AdCallback() {
            @Override
            public void onExpressLoaded(Object entries) {
                // Each source delivers a different object type; the casts here must match what the
                // handler passes for that source, and bindData then picks the show method.
                bindAppEntry((AdAppEntry) entries);
            }

            @Override
            public void onNativeLoaded(Object object) {
                bindExpressData((NativeExpressADData2) object);
            }

            @Override
            public void onAdLoaded(Object ttObject) {
                AdResult result = (AdResult) ttObject;
                bindAdResult(result);
            }

            @Override
            public void onError(int code, String msg) {
                // Failures are only logged; the card is left as it was and no callback is
                // notified.
                Log.d(TAG, "获取广告失败: " + msg);
            }

            private void bindAdResult(AdResult result) {
                bindData(result.expressObject);
            }

            private void bindAppEntry(AdAppEntry adData) {
                bindData(adData);
            }

            private void bindExpressData(NativeExpressADData2 data) {
                bindData(data);
            }
        });
    }

    /**
     * Reports the GDT request once per view, asks for a single express ad sized to the padded
     * screen width in dp, and renders the first result before handing it to the handler.
     */
    private void loadGdtAd(final FeedAdHandler handler) {
        if(!gdtRequested) {
            AdReporter.requestGdt(slotId);
            gdtRequested = true;
        }
        // Example: a 1080 px screen with adPadding 60 gives 1020 px, which px2dp4Ad converts to dp
        // before it is passed to setAdSize.
        int width = Utils.px2dp4Ad(ScreenUtil.getScreenWidth(MainApplication.getInstance()) - adPadding);
        int height = 0;
        // The catch only covers building the ad object and starting the load; errors raised later
        // in the listener callbacks are not caught here.
        try {
            NativeExpressAD2 ad = new NativeExpressAD2(getContext(), gdtPosId,
                    new NativeExpressAD2.AdLoadListener() {
                @Override
                public void onLoadSuccess(final List<NativeExpressADData2> list) {
                    LogUtil.d(TAG, "GDT广告 onADLoaded() called ");
                    // Only the first item is used, matching loadAd(1); a null first item is
                    // reported to the handler as an error with code 404.
                    if (list.get(0) == null) {
                        handler.onQdError(404, "没有数据");
                        return;
                    }

                    if(!gdtRendered) {
                        AdReporter.responseGdt(slotId);
                        gdtRendered = true;
                    }

                    final NativeExpressADData2 data = list.get(0);
                    // The listener must be set before render() so render success or failure,
                    // exposure and click events all reach this view's flags and the handler.
                    data.setAdEventListener(new AdEventListener() {
                        @Override
                        public void onClick() {
                            // 只计一次
                            LogUtil.d(TAG, "GDT广告 onADClicked() called");
                            if (!clicked) {
                                clicked = true;
                                AdReporter.clickGdt(slotId, "", "");
                            }
                            if (callback != null) {
                                callback.onAdClicked3();
                            }
                        }

                        @Override public void onExposed() {
                            // 只计一次
                            LogUtil.d(TAG, "GDT广告 onADExposure() called");
                            if (!exposed) {
                                exposed = true;
                                AdReporter.showGdt(slotId, "");
                                recordShowCount();
                            }
                        }

                        @Override public void onRenderSuccess() {
                            LogUtil.d(TAG, "GDT广告 onRenderSuccess() called");
                            // The handler gets the loaded list only after rendering succeeds, so a
                            // GDT ad is never bound before its view is ready.
                            handler.onGdtLoaded(list);
                        }

                        @Override public void onRenderFail() {
                            LogUtil.d(TAG, "GDT广告 onRenderFail() called ");
                            handler.onQdError(404, "onRenderFail()");
                        }

                        @Override public void onAdClosed() {
                            LogUtil.d(TAG, "GDT广告 onADClosed() called");
                            // Closing removes the ad view and then notifies the host through
                            // onAdClicked3.
                            adContainer.removeAllViews();
                            if (callback != null) {
                                callback.onAdClicked3();
                            }
                        }
                    });

                    data.render();
                }

                @Override
                public void onNoAD(AdError error) {
                    LogUtil.d(TAG, "GDT广告 onNoAD() :"
                            + String.format(Locale.getDefault(),
                                "onNoAD, error code: %d, error msg: %s",
                                error.getErrorCode(),
                                error.getErrorMsg()));
                    handler.onQdError(error.getErrorCode(), error.getErrorMsg());
                }
            });

            ad.setVideoOption2(getVideoOption());
            ad.setAdSize(width, height);
            // Requests one ad per load; onLoadSuccess reads only index 0.
            ad.loadAd(1); // 一次拉取的广告数量
        } catch (Exception e) {
            handler.onQdError(-1, "GDT error");
        }
    }

    /**
     * Reports the TT request once per view, requests one express ad sized to the padded screen
     * width, and renders it; the handler receives the object only from onRenderSuccess.
     */
    private void loadTtAd(final FeedAdHandler handler) {
        if(!ttRequested) {
            AdReporter.requestTt(slotId);
            ttRequested = true;
        }
        // Kept in pixels here and converted to dp only inside the slot builder, where the accepted
        // height is given as 0.
        int width = ScreenUtil.getScreenWidth(MainApplication.getInstance()) - adPadding;
        // 创建广告请求参数
        final VfSlot adSlot = new VfSlot.Builder()
                .setCodeId(ttCodeId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(Utils.px2dp4Ad(width), 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        // 请求广告，对请求回调的广告作渲染处理
        final TTVfNative mttVfNative = TTAdSdkManager.getAdManager().createVfNative(
                MainApplication.getInstance());
        mttVfNative.loadNtExpressVn(adSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "]");
                handler.onTtError(code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                // An empty or null list is reported as an error with code -1 and nothing is
                // rendered.
                if (ads == null || ads.size() <= 0) {
                    Log.d(TAG, "onError() called");
                    handler.onTtError(-1, "TT error");
                    return;
                }
                Log.d(TAG, "onNativeExpressAdLoad called");
                final TTNtExpressObject object = ads.get(0);

                //设置广告互动监听回调
                object.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener(){
                    @Override
                    public void onClicked(View view, int type) {
                        LogUtil.d(TAG, "TT广告 onAdClicked() called with: i = [" + type + "]");
                        // The host is notified and the TT object destroyed only when a callback is
                        // set; the click report below is sent either way, once per view.
                        if (callback != null) {
                            callback.onAdClicked3();
                            object.destroy();
                        }

                        if (!clicked) {
                            clicked = true;
                            AdReporter.clickTtWithRequestId(slotId,
                                    toAdTypeCode(type) + "", ttCodeId);
                        }
                    }

                    @Override
                    public void onShow(View view, int type) {
                        LogUtil.d(TAG, "TT广告 onAdShow() called with: i = [" + type + "]");
                        if(!exposed) {
                            // The exposure flag is shared with the GDT and QD paths, so only the
                            // first exposure from any source is counted and reported.
                            exposed = true;
                            recordShowCount();
                            AdReporter.showTtWithRequestId(slotId,
                                    toAdTypeCode(type) + "", ttCodeId);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, final int type) {
                        LogUtil.d(TAG, "TT广告 onRenderFail() called with: s = ["
                                + msg + "], i = [" + type + "]");
                        handler.onTtError(-1, "TT error");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.d(TAG, "TT广告 onRenderSuccess() called with: w = ["
                                + view.getWidth() + "], h = [" + view.getHeight() + "]");
                        // The single rendered object is wrapped in a new list because the handler
                        // takes a list.
                        List<TTNtExpressObject> list = new ArrayList<>();
                        list.add(object);
                        handler.onTtExpressLoaded(list);

                        // The response report is sent only after a successful render, once per
                        // view.
                        if (!ttRendered) {
                            AdReporter.responseTt(slotId);
                            ttRendered = true;
                        }
                    }
                });

                //设置下载监听
                object.setDownloadListener(new TTDownloadListener(slotId));
                // Rendering is asynchronous; the results arrive in the interaction listener set
                // above, so that listener must be set before this call.
                object.render();
            }
        });
    }

    /**
     * Does nothing for null data; otherwise notifies onAdPrepared first and then draws the data,
     * so the host is told before any view changes. Types other than the three listed are silently
     * ignored after the callback.
     */
    private <E> void bindData(E data) {
        if (data == null) {
            return;
        }

        if (callback != null) {
            callback.onAdPrepared();
        }

        if (data instanceof AdAppEntry) {
            showAppEntry((AdAppEntry) data);
        } else if (data instanceof TTNtExpressObject) {
            showTtExpress((TTNtExpressObject)data);
        } else if (data instanceof NativeExpressADData2) {
            showGdtExpress((NativeExpressADData2) data);
        }
    }

    /**
     * Requires the view's context to be an Activity, since it is cast without a check; the image
     * load is skipped when that activity is already destroyed.
     */
    private void showAppEntry(final AdAppEntry entry) {
        if (entry.imgs != null && !entry.imgs.isEmpty()) {
            Activity activity = (Activity)getContext();
            if (adImage != null && !Utils.isDestroy(activity)) {
                Glide.with(getContext())
                        .load(entry.imgs.get(0).url)
                        .into(adImage);
            }
        }

        // An empty title leaves whatever text the title view already had.
        if (!TextUtils.isEmpty(entry.title)) {
            titleView.setText(entry.getTitle());
        }

        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(entry);
            }
        });

        infoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(entry);
            }
        });

        // Download ads keep the button text from the layout; other ads show the web-page label.
        if (!entry.isDownloadAd()) {
            actionButton.setText(getContext().getString(R.string.btn_ad_h5));
        }

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClick(entry);
            }
        });

        // Report type: "2" for download ads, "3" for deep-link ads, "1" otherwise; download is
        // checked first, so a download ad that also has a deep link reports "2".
        String adType = "1";
        if (entry.isDownloadAd()) {
            adType = "2";
        } else if (isDeepLinkAd(entry)) {
            adType = "3";
        }

        // report only once
        if (!exposed) {
            exposed = true;
            AdReporter.showQd(slotId, entry.creativeId + "", adType);
        }

        // track show, can be repeated
        AdLoadManager.trackImpressions(entry.impTrackUrls);
        recordShowCount();
    }

    /**
     * Returns early when there is no container or it is already empty.
     */
    public void clearAdView() {
        if (adContainer == null || adContainer.getChildCount() == 0) {
            return;
        }
        adContainer.removeAllViews();
    }

    /**
     * Replaces any previous container content with the TT SDK's rendered view and makes both the
     * container and this card visible.
     */
    private void showTtExpress(TTNtExpressObject ad) {
        Log.d(TAG, "bindTTExpressData() called with: ad = [" + ad + "]");
        clearAdView();
        View expressNtView = ad.getExpressNtView();
        adContainer.addView(expressNtView);
        adContainer.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        // Always passes false here, so the default dislike popup is used and choosing an option
        // ends in onAdDismissed.
        setupDislike(ad, false); // 使用默认的dislike样式

        //如果是下载类型的广告，可以主动设置下载监听
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTDownloadListener(getContext(), slotId));
        }
    }

    /**
     * With the custom option, an ad with no filter words gets no dislike dialog, and choosing a
     * word hides this card instead of calling onAdDismissed. The default path requires rootView's
     * context to be an Activity because of the cast.
     */
    private void setupDislike(TTNtExpressObject ad, boolean useCustomDislike) {
        if (useCustomDislike) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            CustomDislikeDialog dialog = new CustomDislikeDialog(getContext(), words);
            dialog.setListener(new CustomDislikeDialog.FilterSelectListener() {
                @Override
                public void onFilterSelected(FilterWord filterWord) {
                    // 隐藏当前广告
                    clearAdView();
                    setVisibility(GONE);
                }
            });
            ad.setDislikeDialog(dialog);
        } else {
            Activity activity = (Activity) rootView.getContext();
            if (activity != null) {
                //使用默认模板中默认dislike弹出样式
                ad.setDislikeCallback(activity, new TTVfDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        if (callback != null) {
                            callback.onAdDismissed();
                        }
                    }

                    @Override public void onCancel() {}

                    @Override public void onRefuse() {}
                });
            }
        }
    }

    /**
     * Logs one successful GDT page request, destroys any previously held GDT data before storing
     * the new one, and replaces the container content with its ad view.
     */
    private void showGdtExpress(NativeExpressADData2 data) {
        AdPingback.logAdRequestSuccessByPage(slotId,
                AdConstants.AdNetwork.GDT.getValue(), 1);
        if (expressData != null) {
            expressData.destroy();
        }
        expressData = data;

        // Only video ads get the media listener, whose callbacks only write log lines.
        if (expressData.isVideoAd()) {
            expressData.setMediaListener(mediaListener);
        }

        clearAdView();
        adContainer.addView(expressData.getAdView());
        setVisibility(View.VISIBLE);
    }

    private MediaEventListener mediaListener = new MediaEventListener() {
        @Override public void onVideoCache() {
            LogUtil.d(TAG, "onVideoCache() called");
        }

        @Override public void onVideoStart() {
            LogUtil.d(TAG, "onVideoStart() called");
        }

        @Override public void onVideoResume() {
            LogUtil.d(TAG, "onVideoResume() called");
        }

        @Override public void onVideoPause() {
            LogUtil.d(TAG, "onVideoPause() called");
        }

        @Override public void onVideoComplete() {
            LogUtil.d(TAG, "onVideoComplete() called");
        }

        @Override public void onVideoError() {
            LogUtil.d(TAG, "onVideoError() called");
        }
    };

    /**
     * Order: send the click report once, open the target chosen by ad type, fire click tracking on
     * every click, then notify the host.
     */
    private void onAdClick(AdAppEntry entry) {
        String adType = "1";
        if (entry.isDownloadAd()) {
            adType = "2";
        } else if (isDeepLinkAd(entry)) {
            adType = "3";
        }

        // report only once
        if (!clicked) {
            clicked = true;
            AdReporter.clickQd(slotId, entry.creativeId + "", adType);
        }

        // forward to 3 ways
        if (entry.isDownloadAd()) {
            startDownload(entry);
        } else if (isDeepLinkAd(entry)) {
            openDeepLink(entry);
        } else {
            openWebPage(entry);
        }

        // track click, can be repeated
        AdLoadManager.trackClicks(entry.clickTrackUrls);

        if (callback != null) {
            callback.onAdClicked3();
        }
    }

    /**
     * A deep-link ad needs app info with a non-empty deep link string; a null appInfo counts as
     * not deep link.
     */
    private boolean isDeepLinkAd(AdAppEntry entry) {
        return entry.appInfo != null && !TextUtils.isEmpty(entry.appInfo.deepLink);
    }

    private void startDownload(final AdAppEntry entry) {
        // Converts the ad into a download entry tagged with slotId and queues it without a
        // listener.
        final AppEntry appEntry = AdAppEntry.getAppEntry(entry, slotId);
        DownloadManager.getInstance().add(appEntry, null);
    }

    private void openDeepLink(AdAppEntry entry) {
        Intent intent = entry.getAppDeepLinkIntent();
        // Falls back to the ad's web page when the entry gives no intent or no activity on the
        // device can handle it.
        if (intent == null || !AppUtil.isIntentAvailable(getContext(), intent)) {
            openWebPage(entry);
            return;
        }
        getContext().startActivity(intent);
    }

    private void openWebPage(AdAppEntry entry) {
        // The intent is built with the MobileTools instance as context but started from this
        // view's context; the title and url extras come from the entry.
        Intent intent = new Intent(MobileTools.getInstance(), WebPushActivity.class);
        intent.putExtra("key_from", "sign_in_button");
        intent.putExtra("title", entry.getTitle());
        intent.putExtra("url", entry.getLink());
        getContext().startActivity(intent);
    }

    /**
     * Only applies when rootView's layout params are LinearLayout params; otherwise the call does
     * nothing.
     */
    public void setMarginBottom(int bottomMargin) {
        if (rootView.getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) rootView.getLayoutParams();
            params.bottomMargin = bottomMargin;
            rootView.setLayoutParams(params);
        }
    }

    /**
     * Only applies when rootView's layout params are FrameLayout params; with any other parent
     * type the margins are left unchanged.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        if (rootView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            rootView.setLayoutParams(params);
        }
    }

    public void setLayoutInfoLRPadding(int padding) {
        infoLayout.setPadding(padding, infoLayout.getPaddingTop(),
                padding, infoLayout.getPaddingBottom());
    }

    /**
     * Passing true only stores the flag and does not restore the full-width picture height.
     * Passing false recomputes the height for the screen width minus adPadding, so either call
     * order with setAdPaddingScreen ends at the same height.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if(!this.fullScreen) {
            picLayout.getLayoutParams().height = ScreenUtil.getAdPicHeightForWidth(
                    ScreenUtil.getScreenWidth(getContext()) - adPadding);
            adImage.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Releases only the held GDT data; the field keeps its reference, and TT objects are not
     * touched here.
     */
    public void destroyAd() {
        if(expressData != null) expressData.destroy();
    }

    /**
     * Stores the padding used by later requests and, when not full screen, recomputes the picture
     * height at once; the current TT or GDT views are not resized.
     */
    public void setAdPaddingScreen(int adPadding) {
        this.adPadding = adPadding;
        if(!this.fullScreen) {
            picLayout.getLayoutParams().height = ScreenUtil.getAdPicHeightForWidth(
                    ScreenUtil.getScreenWidth(getContext()) - adPadding);
        }
    }

    /**
     * Maps TT interaction types 2, 3, 4 and 5 to the AdReporter values NINE, EIGHT, SIX and SEVEN;
     * any other type yields 0.
     */
    private int toAdTypeCode(int type) {
        int adType = 0;
        switch (type) {
            case 2:
                adType = AdReporter.VALUE_NINE;
                break;
            case 3:
                adType = AdReporter.VALUE_EIGHT;
                break;
            case 4:
                adType = AdReporter.VALUE_SIX;
                break;
            case 5:
                adType = AdReporter.VALUE_SEVEN;
                break;
        }
        return adType;
    }

    public int getLayoutId() {
        return R.layout.layout_clean_ad_big;
    }

    /**
     * Autoplay is allowed only on Wi-Fi and starts muted, while the detail page plays with sound.
     */
    public static VideoOption2 getVideoOption() {
        VideoOption2.Builder builder = new VideoOption2.Builder();
        return builder.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.WIFI)// WIFI环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(false) // 详情页不静音
                .setMaxVideoDuration(0)
                .setMinVideoDuration(0)
                .build();
    }

    /**
     * Keeps a per-day show count under posKey + "_show_num", with the time of the last show stored
     * under posKey + "_show_time".
     */
    private void recordShowCount() {
        if(!countShows) return;

        long today = PreferenceUtil.getLong(MainApplication.getInstance(), posKey + "_show_time", 0);
        int totalNum;
        // Example: a last show stored today with count 3 gives 4; a last show on an earlier day,
        // or none at all (time 0), restarts the count at 1.
        if(DateUtils.isToday(today)) {
            totalNum = PreferenceUtil.getInt(MainApplication.getInstance(), posKey + "_show_num", 0);
            ++totalNum;
        } else {
            totalNum = 1;
        }
        PreferenceUtil.putInt(MainApplication.getInstance(), posKey + "_show_num", totalNum);
        // The timestamp is refreshed on every show, so the next call compares against the most
        // recent show rather than the first show of the day.
        PreferenceUtil.putLong(MainApplication.getInstance(), posKey + "_show_time", System.currentTimeMillis());
        LogUtil.d(TAG, "广告展示次数： " + totalNum);
    }

}
