// Stand-in for the GDT ad SDK: events of a splash ad.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Load, show, tick, click and dismiss events of a {@link SplashAD}. */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
