// Stand-in for the GDT ad SDK: one express2 ad rendered as a placeholder view.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandInAdViews;

/**
 * One placeholder express2 ad. render() reports onRenderSuccess; onExposed follows when its view
 * is on screen, onClick when it is clicked and onAdClosed from the corner mark.
 */
public class NativeExpressADData2 {
    private final FrameLayout adView;
    private AdEventListener adEventListener;
    private MediaEventListener mediaListener;
    private boolean destroyed;

    NativeExpressADData2(Context context, String posId, int widthDp, int heightDp) {
        int[] size = StandInAdViews.sizePx(context, widthDp, heightDp);
        adView = StandInAdViews.placeholder(context, posId, size[0], size[1]);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEventListener != null) {
                    adEventListener.onClick();
                }
            }
        });
        StandInAdViews.cornerButton(adView, "\u00d7").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adEventListener != null) {
                    adEventListener.onAdClosed();
                }
            }
        });
        StandInAdViews.whenShown(adView, new Runnable() {
            @Override
            public void run() {
                if (adEventListener != null && !destroyed) {
                    adEventListener.onExposed();
                }
            }
        });
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void setMediaListener(MediaEventListener listener) {
        this.mediaListener = listener;
    }

    public boolean isVideoAd() {
        return false;
    }

    public View getAdView() {
        return adView;
    }

    public void render() {
        StandInAdViews.post(new Runnable() {
            @Override
            public void run() {
                if (adEventListener != null && !destroyed) {
                    adEventListener.onRenderSuccess();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adEventListener = null;
        mediaListener = null;
    }
}
