/*
 * Callbacks through which AdLoader reports results: a loaded ad view, a filtered list of ad
 * entries, or an error tagged with the scene code as its page.
 */
package com.evrovan.androidtool.adimage;

import android.view.View;

import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.network.ErrorCode;

import java.util.List;

public interface AdListener {

    /**
     * 广告View加载完成
     */
    void onViewLoaded(View adView);

    /**
     * 广告列表加载完成
     */
    void onListLoaded(List<AdAppEntry> adInfos);

    /**
     * 加载出错
     */
    void onError(ErrorCode errorCode, int page);

    /**
     * 加载失败
     */
    void onFailed(String message, int page);
}
