/*
 * Gives callers one type for three View operations: set the horizontal scroll, post a runnable and
 * ask about hardware acceleration. The implementation is chosen by the running API level. create
 * returns JellyBeanViewHelper from level 16, HoneycombViewHelper from level 14 and
 * DefaultViewHelper below that, and each subclass overrides only what its level adds.
 */
package com.evrovan.androidtool.view.HListView.util;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.evrovan.androidtool.view.HListView.util.honeycomb.HoneycombViewHelper;
import com.evrovan.androidtool.view.HListView.util.jellybean.JellyBeanViewHelper;

/**
 * 根据系统版本提供View的兼容操作
 */
public class ViewHelper {

    public final static BaseViewHelper create(View pView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new JellyBeanViewHelper(pView);
        }
        // Levels 11 to 13 are not matched here, so they fall through to DefaultViewHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new HoneycombViewHelper(pView);
        }
        return new DefaultViewHelper(pView);
    }

    public static abstract class BaseViewHelper {

        /**
         * This is the view every operation acts on. It is set once in the constructor.
         */
        protected View view;

        protected BaseViewHelper(View pView) {
            this.view = pView;
        }

        public abstract void setScrollX(final int pValue);

        public abstract void postRunnable(final Runnable pRunnable);

        /**
         * see {@link View#isHardwareAccelerated()}
         */
        public abstract boolean isHardwareAccelerated();
    }

    public static class DefaultViewHelper extends BaseViewHelper {
        public DefaultViewHelper(View pView) {
            super(pView);
        }

        @Override
        public void setScrollX(int pValue) {
            Log.d("ViewHelper", "setScrollX: " + pValue);
            // scrollTo is given the current Y, so only the horizontal offset changes. Each call is
            // also logged.
            view.scrollTo(pValue, view.getScrollY());
        }

        @Override
        public void postRunnable(Runnable pRunnable) {
            view.post(pRunnable);
        }

        @Override
        public boolean isHardwareAccelerated() {
            // This always reports false, so on this path views are treated as not hardware
            // accelerated.
            return false;
        }

    }
}
