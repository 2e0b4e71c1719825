package com.evrovan.androidtool.interfaces;

import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.model.WidgetList;

import java.util.List;

/** Receives the results of the recommend page's data requests. */
public interface ChildDataListener {
    void onGetBanner(List<BannerItem> bannerList);

    void onGetBannerError();

    void onGetData(List<DisplayItem> appList);

    void onGetDataError();

    void onGetDataFinish();

    void onGetChildData();

    void onGetChildDataError();

    void onGetGift();

    void onGetGiftError();

    void onGetLike();

    void onGetLikeError();

    void onGetWidget(WidgetList widgetList);

    void onGetWidgetError();
}
