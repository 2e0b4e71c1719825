/*
 * Loads one GDT native express ad for a report page and shows it in a container supplied by the
 * caller. load picks the placement id, config key and width from the position, and stops with
 * AD_DISABLED if the config is off. Otherwise it creates a NativeExpressAD whose listener puts the
 * loaded view into the container and renders it; the callback hears of success only when rendering
 * succeeds. Two flags let the click and exposure pingbacks fire at most once per instance. Closing
 * the ad empties the container and destroys the view.
 */
package com.evrovan.androidtool.adimage.expressad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.adimage.AdConstants.AdNetwork;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.Utils;

import java.util.List;

public class GdtExpressAd implements AdLoader<View> {
    /**
     * Set by load. The SDK listener calls it without a null check, so a non-null callback is
     * needed once the request has started.
     */
    private AdLoadCallback<View> callback;
    private Activity activity;
    /**
     * Chosen in load from the position; isEnabled depends on load having set it first.
     */
    private String adKey;
    /**
     * Width passed to ADSize; the height is left to the SDK through AUTO_HEIGHT.
     */
    private int adWidth;
    private int adHeight;
    private NativeExpressAD nativeAd;
    /**
     * Page index that picks the placement in load and is passed back in every callback and
     * pingback.
     */
    private int position;
    private ViewGroup container;
    /**
     * The view currently shown. It is destroyed before a newer load result replaces it, and again
     * on close.
     */
    private NativeExpressADView expressView;
    /**
     * Nothing resets these, so each pingback fires once for the life of the instance, even across
     * later loads.
     */
    private boolean clickReported, exposureReported;

    // 视频广告的监听器
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        // Attached only to video ads in onADLoaded. Its callbacks only log, several with the
        // player's current position read from the bound data.
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoInit: "
                    + formatPosition(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoLoading");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i("GDTAdvertise", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoStart: "
                    + formatPosition(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));

        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoPause: "
                    + formatPosition(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoComplete: "
                    + formatPosition(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        // Turns the player's current position into text by string concatenation.
        private String formatPosition(AdData.VideoPlayer videoPlayer) {
            return "" + videoPlayer.getCurrentPosition();
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("GDTAdvertise", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("GDTAdvertise", "onVideoPageClose");
        }
    };


    @Override
    public boolean isEnabled() {
        // Enabled only when the status for adKey is exactly "1"; any other value disables the ad.
        return AdConfigManager.getInstance().getAdConfig(adKey).status.equals("1");
    }

    public GdtExpressAd(Activity context, ViewGroup viewGroup, int position) {
        container = viewGroup;
        this.activity = context;
        this.position = position;
    }

    /**
     * An exception while building or starting the request is reported through onError by the
     * catch below.
     */
    @Override
    public void load(AdLoadCallback<View> callback) {
        this.callback = callback;
        final String posId;
        // Screen width converted from pixels with Utils.px2dp, used as the ad width.
        int screenW = Utils.px2dp(MobileTools.getInstance(), MobileTools.getInstance().getResources().getDisplayMetrics().widthPixels);
        int screenH = 300;
        // Positions 1 and 2 share the install placement, and 3 and 4 share the lock placement at
        // width screenW - 20 (340 on a screen 360 wide). Any other position leaves posId empty and
        // keeps adKey as it was.
        switch (position) {
            case 0:
                posId = "GDT_POS_ID_REPORT_CLEAN";
                adKey = "report_clean";
                adWidth = screenW;
                adHeight = screenH;
                break;
            case 1:
            case 2:
                posId = "GDT_POS_ID_REPORT_INSTALL";
                adKey = "report_install";
                adWidth = screenW;
                adHeight = screenH;
                break;
            case 3:
            case 4:
                posId = "GDT_POS_ID_REPORT_LOCK";
                adKey = "report_lock";
                adWidth = screenW - 20;
                adHeight = 104;
                break;
            default:
                posId = "";
        }
        // Checked after the switch because isEnabled reads the adKey just set. A disabled ad
        // returns before any pingback or SDK call.
        if (!isEnabled()) {
            if (this.callback != null) {
                this.callback.onError(position, AdError2.AD_DISABLED);
            }
            return;
        }
        AdPingback.logAdRequest(position, 1, AdNetwork.GDT.getValue());
        try {
            // The anonymous listener below drives the rest of the flow: load result, render
            // result, exposure, click and close.
            nativeAd = new NativeExpressAD(activity, new ADSize(adWidth, ADSize.AUTO_HEIGHT), posId, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.d("GDTAdvertise", String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
                    // Load failures use code 12, the same code the catch block below uses for
                    // exceptions.
                    AdError2 error2 = new AdError2(12, error.getErrorMsg());
                    GdtExpressAd.this.callback.onError(position, error2);
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    Log.d("GDTAdvertise", "onADLoaded() called with: list = [" + list + "]");
                    Log.i("GDTAdvertise", "onADLoaded: " + list.size());
                    AdPingback.logAdRequestSuccess(position, AdNetwork.GDT.getValue(), 1);
                    // A view left from an earlier load is destroyed before the new one is taken,
                    // so only one SDK view is held; only the first list entry is used.
                    if (expressView != null) {
                        expressView.destroy();
                    }
                    expressView = list.get(0);
                    int adType = expressView.getBoundData().getAdPatternType();
                    // 2: video ad
                    if (adType == 2) {
                        expressView.setMediaListener(mediaListener);
                    }

                    // The render result arrives in onRenderSuccess or onRenderFail, but the view
                    // is added to the container straight away, before rendering finishes.
                    expressView.render();

                    // Clears earlier content so the container holds only this ad view.
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }

                    container.addView(expressView);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onRenderFail() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                    // Render failure is reported as code 10, distinct from the 12 used for load
                    // failures.
                    AdError2 error2 = new AdError2(10, "onRenderFail");
                    GdtExpressAd.this.callback.onError(position, error2);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onRenderSuccess() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                    // The callback receives the express view itself, while getAd returns the
                    // container.
                    GdtExpressAd.this.callback.onSuccess(position, nativeExpressADView);
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onADExposure() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                    if (!exposureReported) {
                        exposureReported = true;
                        // Exposure is sent once, with the creative id as -1.
                        AdPingback.logAdPresent(position, AdNetwork.GDT.getValue(), -1L);
                    }
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onADClicked() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                    if (!clickReported) {
                        clickReported = true;
                        int adType = nativeExpressADView.getBoundData().getAdPatternType();
                        // Type 1 is sent for video ads (pattern type 2) and 2 for everything else,
                        // with a null id.
                        AdPingback.logAdClick(position, AdNetwork.GDT.getValue(), (adType != 2) ? 2 : 1, null);
                    }
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onADClosed() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                    // Both nativeAd and expressView are released here.
                    container.removeAllViews();
                    // The null check covers a view already released by an earlier close.
                    if (expressView != null) {
                        expressView.destroy();
                        expressView = null;
                    }
                    nativeAd = null;
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onADLeftApplication() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onADOpenOverlay() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                    Log.d("GDTAdvertise", "onADCloseOverlay() called with: nativeExpressADView = [" + nativeExpressADView + "]");
                }
            });
            // Video options are set before loadAD(1), which requests a single ad, so they apply to
            // this request.
            nativeAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());
            nativeAd.setVideoPlayPolicy(1);
            nativeAd.loadAD(1);
        } catch (Exception e) {
            if (this.callback != null) {
                this.callback.onError(position, new AdError2(12, String.valueOf(e.getMessage())));
            }
        }
        // Reached whether or not the try block threw, but not when the ad is disabled.
        LogUtil.d("advertise_new", "广点通 posid = " + posId);
    }

    @Override
    public View getAd() {
        // Returns the container passed to the constructor, which holds the ad view once it has
        // loaded.
        return getContainer();
    }

    public View getContainer() {
        return container;
    }
}
