// Stand-in for the mini-game SDK: one ad platform an ad chain can load from.
package com.cmcm.cmgame.adsource.source;

import android.app.Activity;
import android.content.Context;

import com.cmcm.cmgame.adsource.data.AdInfo;
import com.cmcm.cmgame.adsource.listener.AdListener;

/** Set up once with the setup configuration, then loads the ads of chain entries. */
public interface AdSource {
    void initConfig(Context context, com.cmcm.cmgame.gamedata.a_2 appInfo);

    void load(Activity activity, AdInfo info, AdListener listener);
}
