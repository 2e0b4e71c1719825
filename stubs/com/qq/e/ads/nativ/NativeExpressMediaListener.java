// Stand-in for the GDT ad SDK: video events of an express video ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/** Video events; the placeholder ads are not videos and send none. */
public interface NativeExpressMediaListener {
    void onVideoInit(NativeExpressADView view);

    void onVideoLoading(NativeExpressADView view);

    void onVideoCached(NativeExpressADView view);

    void onVideoReady(NativeExpressADView view, long durationMillis);

    void onVideoStart(NativeExpressADView view);

    void onVideoPause(NativeExpressADView view);

    void onVideoComplete(NativeExpressADView view);

    void onVideoError(NativeExpressADView view, AdError error);

    void onVideoPageOpen(NativeExpressADView view);

    void onVideoPageClose(NativeExpressADView view);
}
