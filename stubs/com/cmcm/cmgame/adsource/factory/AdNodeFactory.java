// Stand-in for the mini-game SDK: makes the links of an ad chain.
package com.cmcm.cmgame.adsource.factory;

import android.app.Activity;

import com.cmcm.cmgame.adsource.data.AdChainCallback;
import com.cmcm.cmgame.adsource.data.AdInfo;
import com.cmcm.cmgame.adsource.listener.AdListener;
import com.cmcm.cmgame.adsource.node.AdNode;
import com.cmcm.cmgame.adsource.source.AdSource;

/** One link per chain entry, all sharing the chain's listener and callback. */
public final class AdNodeFactory {
    private AdNodeFactory() {
    }

    public static AdNode create(Activity activity, AdInfo info, AdSource source, AdListener listener, AdChainCallback callback) {
        return new AdNode(activity, info, source, listener, callback);
    }
}
