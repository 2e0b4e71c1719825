// Stand-in for the GDT ad SDK: events of an express2 ad.
package com.qq.e.ads.nativ.express2;

/** Render, exposure, click and close events of a {@link NativeExpressADData2}. */
public interface AdEventListener {
    void onClick();

    void onExposed();

    void onRenderSuccess();

    void onRenderFail();

    void onAdClosed();
}
