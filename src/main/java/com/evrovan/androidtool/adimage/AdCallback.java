/*
 * Listener for a big-picture ad load: it gets the merged entry list, error or failure reports
 * tagged with a scene value, and rendered card views.
 */
package com.evrovan.androidtool.adimage;

import android.view.View;

import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.error.AdError2;

import java.util.List;

public interface AdCallback {

    void onListLoaded(List<AdAppEntry> mList);

    void onError(AdError2 error, int pos);

    void onFailure(String message, int pos);

    void onBigCardView(View view);

    void onGdtCardView(View view);
}
