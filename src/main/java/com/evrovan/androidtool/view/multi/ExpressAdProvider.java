/*
 * Supplies express ad cards, building a new FrameLayout on every getView call. An AdItemBean
 * already in the shared cache reuses its CommonExpressAdView, moved out of any earlier parent into
 * the new frame. An uncached item gets a fresh ad view whose callback adds it to the frame and
 * caches it only once the ad is prepared, and empties the frame on click or dismiss. applyAdConfig
 * writes the slot and ids into instance fields, which the ad view's constructor reads right after.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrovan.androidtool.interfaces.CardProvider;
import com.evrovan.androidtool.model.AdItemBean;
import com.evrovan.androidtool.view.expressad.CommonExpressAdView;

import java.util.HashMap;

public class ExpressAdProvider implements CardProvider{

    private String slotName = "";
    private String adAppId = "";
    private String adPlacementId = "";
    /**
     * Maps each item to its prepared ad view; the constructor replaces this map with the caller's,
     * so providers given the same map share prepared ads.
     */
    private HashMap<AdItemBean, CommonExpressAdView> adViewCache = new HashMap<>();

    class AdContainer {
        public CommonExpressAdView adView;
        public FrameLayout container;

        public AdContainer (Activity activity){
            container = new FrameLayout(activity);
        }
    }

    public ExpressAdProvider(HashMap<AdItemBean, CommonExpressAdView> adViewCache){
        this.adViewCache = adViewCache;
    }

    @Override
    public View getView(View convertView, final Activity activity, Object item, Object extra, Handler handler, int position) {
        final AdItemBean adItem = (AdItemBean)item;

        // convertView is never reused, so list recycling does not apply to these cards.
        final AdContainer container = new AdContainer(activity);

        // adType must be non-null, since applyAdConfig calls equals on it.
        applyAdConfig(adItem.adType);
        container.adView = new CommonExpressAdView(activity,adItem.adType,slotName,adAppId,adPlacementId ,true);

        // An item enters the cache only when its ad is prepared, so a second getView for it before
        // then builds yet another ad view.
        if (!adViewCache.containsKey(adItem)){
            container.adView.setPosition(position);
            container.adView.setOnAdDataCallback(new CommonExpressAdView.AdDataCallback() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onAdPrepared() {

                    // Until this runs the frame is empty, so the card shows nothing while the ad
                    // loads.
                    container.container.addView(container.adView);
                    adViewCache.put(adItem,container.adView);
                }

                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onAdClicked3() {
                    container.container.removeAllViews();
                }

                @Override
                public void onAdDismissed() {
                    container.container.removeAllViews();
                }
            });
        }else {
            container.adView = adViewCache.get(adItem);
            // A view can have one parent and addView throws for a child that already has one, so
            // the ad is detached first; removeAllViews clears that whole earlier frame, not just
            // the ad.
            if (container.adView.getParent() != null){
                ((ViewGroup) container.adView.getParent()).removeAllViews();
            }
            container.container.addView(container.adView);
        }

        return container.container;
    }

    /**
     * An adType matching none of the five names leaves the fields as the previous match set them,
     * or as empty strings if none has matched yet.
     */
    private void applyAdConfig(String adType){
      if (adType.equals("RecommendFragment_game1")){
          slotName = "game_video_1";
          adAppId = "YOUR_AD_APP_ID_1";
          adPlacementId = "YOUR_AD_PLACEMENT_ID_1";
      }else if (adType.equals("RecommendFragment_game2")){
          slotName = "game_video_2";
          adAppId = "YOUR_AD_APP_ID_2";
          adPlacementId = "YOUR_AD_PLACEMENT_ID_2";
      }else if (adType.equals("RecommendFragment_game3")){
          slotName = "game_video_3";
          adAppId = "YOUR_AD_APP_ID_3";
          adPlacementId = "YOUR_AD_PLACEMENT_ID_3";
      }else if (adType.equals("RecommendFragment_game4")){
          slotName = "game_video_4";
          adAppId = "YOUR_AD_APP_ID_4";
          adPlacementId = "YOUR_AD_PLACEMENT_ID_4";
      }else if (adType.equals("RecommendFragment_game5")){
          slotName = "game_video_5";
          adAppId = "YOUR_AD_APP_ID_5";
          adPlacementId = "YOUR_AD_PLACEMENT_ID_5";
      }
    }
}
