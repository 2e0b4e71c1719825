package com.evrovan.androidtool.model;

import com.bykv.vk.openvk.TTVfObject;
import com.qq.e.ads.nativ.NativeUnifiedADData;

/** One ad of an app-group slot, from either network. */
public class AdWrapper {

    public static final int TYPE_TT = 0;
    public static final int TYPE_GDT = 1;

    public final int type;

    public String adPosId;

    public String page;

    public String title;

    public String description;

    public String imageUrl;

    public TTVfObject ttAd;

    public NativeUnifiedADData gdtAd;

    public AdWrapper(int type) {
        this.type = type;
    }
}
