/*
 * Renders a GDT native express ad for a feed entry and keeps the ad's view attached to whichever
 * row shows that entry. bindEntry stores the entry and calls renderAd. The first time an entry is
 * bound, which means it has no key in adShownMap, renderAd installs an event listener, marks the
 * entry true and starts rendering, and the listener moves the ad view into adContainer on render
 * success. When the same entry is bound again, the existing ad view is moved here directly, unless
 * a close or a click has set the entry to false. Video callbacks only log.
 */
package com.evrovan.androidtool.news;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.MediaEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.model.AdItem;
import com.evrovan.androidtool.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;

public class GDTExpressAdView extends BaseAdView {
    public GDTExpressAdView(@NonNull Context context) {
        super(context);
    }

    public GDTExpressAdView(@NonNull Context context, HashSet<String> exposedKeys, HashMap<AdItem, Boolean> adShownMap) {
        super(context, exposedKeys, adShownMap);
    }

    public GDTExpressAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GDTExpressAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void bindEntry(AdItem entry) {
        setEntry(entry);
        renderAd();
    }

    @Override
    void recordExposure() {
        recordAdShow();
    }

    /**
     * Only logs; it is attached on render success, and only for video ads.
     */
    private MediaEventListener mediaListener = new MediaEventListener() {
        @Override
        public void onVideoCache() {
            LogUtil.d("DiscoveryPage", "onVideoCache() called");
        }

        @Override
        public void onVideoStart() {
            LogUtil.d("DiscoveryPage", "onVideoStart() called");
        }

        @Override
        public void onVideoResume() {
            LogUtil.d("DiscoveryPage", "onVideoResume() called");
        }

        @Override
        public void onVideoPause() {
            LogUtil.d("DiscoveryPage", "onVideoPause() called");
        }

        @Override
        public void onVideoComplete() {
            LogUtil.d("DiscoveryPage", "onVideoComplete() called");
        }

        @Override
        public void onVideoError() {
            LogUtil.d("DiscoveryPage", "onVideoError() called");

        }
    };

    /**
     * The entry and key are captured at call time because the listener can fire after this view
     * has been rebound to another entry. The container stays hidden until an ad view is attached.
     */
    private synchronized void renderAd() {
        final NativeExpressADData2 ad = entry.nativeAd;
        final AdItem boundEntry = entry;
        final String boundKey = entryKey;
        adContainer.setVisibility(GONE);

        // Needs adShownMap to be non-null, so this view must be built with the three-argument
        // constructor.
        if (!adShownMap.containsKey(entry)) {
            ad.setAdEventListener(new AdEventListener() {
                @Override
                public void onAdClosed() {
                    LogUtil.d("DiscoveryPage", "GDT广告 onADClosed() called");
                    // The row is cleared only if it still shows the ad's entry; the map is updated
                    // either way, so a later bind of that entry leaves the row empty.
                    if (entry == boundEntry) {
                        clearAdView();
                    }
                    adShownMap.put(boundEntry, false);
                }

                @Override
                public void onClick() {
                    LogUtil.d("DiscoveryPage", "GDT广告 onADClicked() called");
                    if (entry == boundEntry) {
                        clearAdView();
                    }
                    adShownMap.put(boundEntry, false);
                    // The click is reported with the key captured at render time, plus the page
                    // prefix.
                    AdReporter.clickGdt(getAdKey(boundKey), "", "");
                }

                @Override
                public void onExposed() {
                    LogUtil.d("DiscoveryPage", "GDT广告 onADExposure() called");
                    // A key is reported at most once for as long as the same exposedKeys set is
                    // kept.
                    if (!exposedKeys.contains(entryKey)) {
                        exposedKeys.add(entryKey);
                        AdReporter.showGdt(getAdKey(entryKey), "");
                    }
                }

                @Override
                public void onRenderFail() {
                    LogUtil.d("DiscoveryPage", "GDT广告 onRenderFail() called ");
                    // Removing the key lets the next bind of this entry install a listener and
                    // render again.
                    adShownMap.remove(boundEntry);
                }

                @Override
                public void onRenderSuccess() {
                    LogUtil.d("DiscoveryPage", "GDT广告 onRenderSuccess() called");
                    clearAdView();
                    // A view can have only one parent, so the ad view is taken out of the
                    // container of whichever row held it before addView. The cast assumes that
                    // parent is a NativeAdContainer.
                    if (ad.getAdView().getParent() != null) {
                        ((NativeAdContainer) ad.getAdView().getParent()).removeAllViews();
                    }
                    adContainer.setVisibility(VISIBLE);
                    adContainer.addView(ad.getAdView());
                    divider.setVisibility(VISIBLE);
                    // Each render success adds one to today's show count for this entry.
                    recordExposure();
                    if (ad.isVideoAd()) {
                        ad.setMediaListener(mediaListener);
                    }
                }
            });
            // Marked before render() so that binding the same entry again takes the else branch
            // and does not install a second listener or render twice.
            adShownMap.put(entry, true);
            ad.render();
            adRendered = true;
        } else {
            // Already rendered: reattach the ad view unless it was closed or clicked
            LogUtil.d("DiscoveryPage", "GDT广告 onRenderSuccess() called");
            // A false value leaves the container hidden and the row empty.
            if (adShownMap.get(entry)) {
                clearAdView();
                if (ad.getAdView().getParent() != null) {
                    ((NativeAdContainer) ad.getAdView().getParent()).removeAllViews();
                }
                adContainer.setVisibility(VISIBLE);
                adContainer.addView(ad.getAdView());
                divider.setVisibility(VISIBLE);
            }
        }
    }
}
