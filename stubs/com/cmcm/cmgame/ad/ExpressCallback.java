// Stand-in for the mini-game SDK: callback of an express interstitial ad.
package com.cmcm.cmgame.ad;

/** Told when the ad was shown. */
public interface ExpressCallback {
    void onAdShow();
}
