// Stand-in for the GDT ad SDK: a native ad the app lays out itself.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.StandInAdViews;

import java.util.List;

/** One placeholder native ad: a title, no images, not an app download. */
public class NativeUnifiedADData {
    /** App status of an ad that is not an app: nothing installed or downloading. */
    private static final int APP_STATUS_NONE = 0;

    private final String title;
    private NativeADEventListener listener;

    NativeUnifiedADData(String posId) {
        this.title = StandInAdViews.titleFor(posId);
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public int getAppStatus() {
        return APP_STATUS_NONE;
    }

    public int getProgress() {
        return 0;
    }

    public boolean equalsAdData(NativeUnifiedADData other) {
        return other != null && title.equals(other.title);
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /** Clicks on the given views report onADClicked; onADExposed follows once the container is on screen. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onADClicked();
                            }
                        }
                    });
                }
            }
        }
        if (container != null) {
            StandInAdViews.whenShown(container, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onADExposed();
                    }
                }
            });
        }
    }
}
