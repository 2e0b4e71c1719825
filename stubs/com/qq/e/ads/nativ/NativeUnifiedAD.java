// Stand-in for the GDT ad SDK: native ad loader; each load answers with one placeholder ad.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.StandInAdViews;

import java.util.ArrayList;
import java.util.List;

/** Loads native ads for a position id; no network, one placeholder ad per load. */
public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        if (listener == null) {
            return;
        }
        StandInAdViews.post(new Runnable() {
            @Override
            public void run() {
                List<NativeUnifiedADData> ads = new ArrayList<>();
                ads.add(new NativeUnifiedADData(posId));
                listener.onADLoaded(ads);
            }
        });
    }
}
