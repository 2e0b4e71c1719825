package com.evrovan.androidtool.view.multi;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.home.BannerHeaderView;
import com.evrovan.androidtool.interfaces.ChildDataListener;
import com.evrovan.androidtool.model.BannerResponse;

/** Data source of the app and game recommend tabs: RecommendPresenter's list plus the tab's banners. */
public class AppRecDelegator extends RecommendPresenter {

    public AppRecDelegator(ChildDataListener listener) {
        super(listener);
    }

    /** Loads the banners of banner group index and hands them to the listener. */
    @Override
    public void onIndexSelected(int index) {
        BannerHeaderView.requestBanners(index, new Response.Listener<BannerResponse>() {
            @Override
            public void onResponse(BannerResponse response) {
                getBanners().clear();
                if (response != null && response.bannerList != null) {
                    getBanners().addAll(response.bannerList);
                }
                if (listener != null && !cancelled) {
                    listener.onGetBanner(getBanners());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null && !cancelled) {
                    listener.onGetBannerError();
                }
            }
        });
    }
}
