// Stand-in for the mini-game SDK: callback of a video ad shown for a game.
package com.cmcm.cmgame.ad;

/** Told which ad platform serves the ad, then of its show, click, end, skip, error and close. */
public interface AdCallback {
    void setAdSource(String source);

    void onAdShow();

    void onAdClick();

    void onVideoEnd();

    void onSkippedVideo();

    void onVideoError();

    void onAdClose();
}
