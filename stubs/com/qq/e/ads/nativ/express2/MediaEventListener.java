// Stand-in for the GDT ad SDK: video events of an express2 video ad.
package com.qq.e.ads.nativ.express2;

/** Video events; the placeholder ads are not videos and send none. */
public interface MediaEventListener {
    void onVideoCache();

    void onVideoStart();

    void onVideoResume();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError();
}
