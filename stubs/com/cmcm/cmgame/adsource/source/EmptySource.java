// Stand-in for the mini-game SDK: the ad source that gives no ad.
package com.cmcm.cmgame.adsource.source;

import android.app.Activity;
import android.content.Context;

import com.cmcm.cmgame.adsource.data.AdInfo;
import com.cmcm.cmgame.adsource.listener.AdListener;

/** Fails every load at once, so the chain moves on. */
public class EmptySource implements AdSource {
    @Override
    public void initConfig(Context context, com.cmcm.cmgame.gamedata.a_2 appInfo) {
    }

    @Override
    public void load(Activity activity, AdInfo info, AdListener listener) {
        listener.onAdFailed(info, "empty source");
    }
}
