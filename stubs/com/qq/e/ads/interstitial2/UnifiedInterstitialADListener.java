// Stand-in for the GDT ad SDK: events of an interstitial ad.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/** Load, show, click and close events of a {@link UnifiedInterstitialAD}. */
public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
