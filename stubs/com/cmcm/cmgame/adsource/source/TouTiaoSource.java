// Stand-in for the mini-game SDK: the TT ad platform as an ad chain source.
package com.cmcm.cmgame.adsource.source;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.adsource.data.AdInfo;
import com.cmcm.cmgame.adsource.listener.AdListener;

import java.util.List;

/** Loads and renders one express ad of the entry's ad id; the host set the TT SDK up. */
public class TouTiaoSource implements AdSource {
    @Override
    public void initConfig(Context context, com.cmcm.cmgame.gamedata.a_2 appInfo) {
    }

    @Override
    public void load(Activity activity, final AdInfo info, final AdListener listener) {
        if (activity == null || TextUtils.isEmpty(info.getAdId())) {
            listener.onAdFailed(info, "no activity or ad id");
            return;
        }
        TTVfNative vfNative;
        try {
            vfNative = TTVfSdk.getVfManager().createVfNative(activity);
        } catch (Exception e) {
            listener.onAdFailed(info, e.getMessage());
            return;
        }
        VfSlot slot = new VfSlot.Builder().setCodeId(info.getAdId()).setSupportDeepLink(true).setAdCount(1).build();
        vfNative.loadNtExpressVn(slot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                listener.onAdFailed(info, code + ": " + message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                if (ads == null || ads.isEmpty()) {
                    listener.onAdFailed(info, "no ad");
                    return;
                }
                TTNtExpressObject ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                    @Override
                    public void onClicked(View view, int type) {
                    }

                    @Override
                    public void onShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        listener.onAdFailed(info, code + ": " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        listener.onAdLoaded(info, view);
                    }
                });
                ad.render();
            }
        });
    }
}
