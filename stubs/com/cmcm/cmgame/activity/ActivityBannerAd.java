// Stand-in for the mini-game SDK: the banner ad at the bottom of a game screen.
package com.cmcm.cmgame.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;

import java.util.List;

/**
 * Loads one banner into the container set with setContainer. A show asked for before the banner
 * has rendered puts it up as soon as it renders.
 */
public class ActivityBannerAd {
    private static final String TAG = "gamesdk_ActivityBanner";

    private ViewGroup container;
    private TTVfNative vfNative;
    private View bannerView;
    private boolean showWhenReady;

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void loadBanner(String codeId, String gameName, String gameId) {
        if (TextUtils.isEmpty(codeId) || container == null) {
            return;
        }
        if (vfNative == null) {
            try {
                vfNative = TTVfSdk.getVfManager().createVfNative(container.getContext());
            } catch (Exception e) {
                Log.e(TAG, "createVfNative", e);
                return;
            }
        }
        VfSlot slot = new VfSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 90)
                .setAdCount(1)
                .build();
        vfNative.loadBnExpressVb(slot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "loadBanner " + gameName + " error " + code + ": " + message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                if (ads == null || ads.isEmpty()) {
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
                    public void onRenderFail(View view, String message, int code) {
                        Log.w(TAG, "render fail " + code + ": " + message);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        bannerView = view;
                        if (showWhenReady) {
                            showBanner();
                        }
                    }
                });
                ad.render();
            }
        });
    }

    /** False when no banner has rendered yet; it then shows once one renders. */
    public boolean showBanner() {
        if (container == null) {
            return false;
        }
        if (bannerView == null) {
            showWhenReady = true;
            return false;
        }
        showWhenReady = false;
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        container.removeAllViews();
        container.addView(bannerView);
        container.setVisibility(View.VISIBLE);
        return true;
    }

    public void hideBanner() {
        showWhenReady = false;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public void release() {
        showWhenReady = false;
        vfNative = null;
    }
}
