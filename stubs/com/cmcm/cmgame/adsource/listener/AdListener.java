// Stand-in for the mini-game SDK: listener of one ad source's load.
package com.cmcm.cmgame.adsource.listener;

import android.view.View;

import com.cmcm.cmgame.adsource.data.AdInfo;

/** Told of the rendered ad view, or of the failure, for one chain entry. */
public interface AdListener {
    void onAdLoaded(AdInfo info, View adView);

    void onAdFailed(AdInfo info, String message);
}
