/*
 * Changes only how runnables are posted. View.postOnAnimation runs them on the next animation time
 * step instead of whenever the message queue reaches them.
 */
package com.evrovan.androidtool.view.HListView.util.jellybean;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.evrovan.androidtool.view.HListView.util.honeycomb.HoneycombViewHelper;

public class JellyBeanViewHelper extends HoneycombViewHelper {
    public JellyBeanViewHelper(final View pView) {
        super(pView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void postRunnable(final Runnable pRunnable) {
        view.postOnAnimation(pRunnable);
    }
}
