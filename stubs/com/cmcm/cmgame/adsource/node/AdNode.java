// Stand-in for the mini-game SDK: one link of an ad chain.
package com.cmcm.cmgame.adsource.node;

import android.app.Activity;
import android.view.View;

import com.cmcm.cmgame.adsource.data.AdChainCallback;
import com.cmcm.cmgame.adsource.data.AdInfo;
import com.cmcm.cmgame.adsource.listener.AdListener;
import com.cmcm.cmgame.adsource.source.AdSource;

/**
 * Loads its entry from its source. On failure the next link starts; when there is none the chain
 * callback is told. Results that arrive while paused or after release are dropped.
 */
public class AdNode {
    private Activity activity;
    private final AdInfo info;
    private final AdSource source;
    private AdListener listener;
    private AdChainCallback callback;
    private AdNode next;
    private boolean paused;
    private boolean released;

    public AdNode(Activity activity, AdInfo info, AdSource source, AdListener listener, AdChainCallback callback) {
        this.activity = activity;
        this.info = info;
        this.source = source;
        this.listener = listener;
        this.callback = callback;
    }

    public void link(AdNode next) {
        this.next = next;
    }

    public void start() {
        if (released) {
            return;
        }
        paused = false;
        source.load(activity, info, new AdListener() {
            @Override
            public void onAdLoaded(AdInfo loaded, View adView) {
                if (!released && !paused && listener != null) {
                    listener.onAdLoaded(loaded, adView);
                }
            }

            @Override
            public void onAdFailed(AdInfo failed, String message) {
                if (released || paused) {
                    return;
                }
                if (listener != null) {
                    listener.onAdFailed(failed, message);
                }
                if (next != null) {
                    next.start();
                } else if (callback != null) {
                    callback.onChainFailed();
                }
            }
        });
    }

    public void pause() {
        paused = true;
        if (next != null) {
            next.pause();
        }
    }

    public void release() {
        released = true;
        if (next != null) {
            next.release();
        }
        next = null;
        activity = null;
        listener = null;
        callback = null;
    }
}
