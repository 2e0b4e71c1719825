/*
 * Keeps the default helper's plain post, but sets the horizontal scroll through View.setScrollX
 * and asks the view itself about hardware acceleration. create returns it from level 14, and
 * JellyBeanViewHelper extends it.
 */
package com.evrovan.androidtool.view.HListView.util.honeycomb;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.evrovan.androidtool.view.HListView.util.ViewHelper;

public class HoneycombViewHelper extends ViewHelper.DefaultViewHelper {
    public HoneycombViewHelper(final View pView) {
        super(pView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setScrollX(final int pValue) {
        // X is set directly, Y is left alone, and nothing is logged, unlike the default helper.
        view.setScrollX(pValue);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
