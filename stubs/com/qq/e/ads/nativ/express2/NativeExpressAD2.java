// Stand-in for the GDT ad SDK: express2 ad loader; each load answers with one placeholder ad.
package com.qq.e.ads.nativ.express2;

import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInAdViews;

import java.util.ArrayList;
import java.util.List;

/** Loads express2 ads for a position id; no network, one placeholder ad per load. */
public class NativeExpressAD2 {
    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }

    private final Context context;
    private final String posId;
    private final AdLoadListener listener;
    private VideoOption2 videoOption;
    private int widthDp;
    private int heightDp;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption2(VideoOption2 option) {
        this.videoOption = option;
    }

    /** Size in dp; a height of 0 lets the ad pick it. */
    public void setAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public void loadAd(int count) {
        if (listener == null) {
            return;
        }
        StandInAdViews.post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADData2> ads = new ArrayList<>();
                ads.add(new NativeExpressADData2(context, posId, widthDp, heightDp));
                listener.onLoadSuccess(ads);
            }
        });
    }
}
