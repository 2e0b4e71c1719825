// Stand-in for the GDT ad SDK: events of a native ad bound to the app's views.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/** Exposure, click, error and app status events of a {@link NativeUnifiedADData}. */
public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
