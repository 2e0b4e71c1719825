/*
 * Base for objects that feed recommendation data to a ChildDataListener. Subclasses supply
 * refresh, banners, storage of related items and the selection and list-change hooks, while this
 * class supplies the related-app request, a cancel flag and install-based skip checks.
 * loadRelatedApps calls onRelatedLoaded on both success and error, and only then tells the
 * listener, unless cancel has been called.
 */
package com.evrovan.androidtool.view.multi;

import android.text.TextUtils;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.interfaces.ChildDataListener;
import com.evrovan.androidtool.model.AppEntityBean;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.RecommendItem;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RecDataDelegator {

    private static final String TAG = "f";
    /**
     * Checked only before listener callbacks: it stops neither a running request nor the
     * onRelatedLoaded call.
     */
    protected boolean cancelled = false;

    protected ChildDataListener listener;

    public RecDataDelegator(ChildDataListener listener) {
        this.listener = listener;
    }

    public abstract void refresh();

    public abstract List<BannerItem> getBanners();

    public abstract void onItemInserted(int position);

    public abstract void onItemRemoved(int position);

    public abstract void onPackageSelected(String rpackage);

    public abstract void onIndexSelected(int index);

    public abstract void onItemStateChanged(int position, boolean state);

    public void loadRelatedApps(final String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "detail_rec");
        params.put("aid", aid);
        if (MobileTools.isMain) {
            params.put("iv", "42");
        }
        String url = Utils.getHttpGetUrl(AppConstants.P, params);
        LogUtil.d("MobileTools", url);
        NetworkRequest.get(url, RecommendItem.RelatedApps.class, new Response.Listener<RecommendItem.RelatedApps>() {
            @Override
            public void onResponse(RecommendItem.RelatedApps response) {
                handleApps(response);
            }

            public void handleApps(RecommendItem.RelatedApps relatedApps) {
                // A null response, null data or an empty list all reach onRelatedLoaded as null,
                // while the error path below passes an empty list, so implementations must accept
                // both.
                if (relatedApps == null || relatedApps.getData() == null || relatedApps.getData().size() <= 0) {
                    onRelatedLoaded(aid, null);
                } else {
                    onRelatedLoaded(aid, relatedApps.getData());
                }
                if (listener != null && !cancelled) {
                    listener.onGetChildData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Records an empty result for aid, then reports failure rather than success to the
                // listener.
                onRelatedLoaded(aid, new ArrayList<RecommendItem>());
                if (listener != null && !cancelled) {
                    listener.onGetChildDataError();
                }
            }
        }, false);
    }

    public abstract void onRelatedLoaded(String rpackage, List<RecommendItem> related);

    public abstract List<RecommendItem> getRelatedItems(String selected);

    public void onRelease() {

    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Null items and items whose package is installed are skipped.
     */
    public boolean shouldSkip(AppEntityBean item) {
        if (item == null) {
            return true;
        } else {
            if (LocalPackageManager.getInstance().isInstalled(item.pname)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldSkip(BaseItemBean item) {
        if (item == null) {
            return true;
        } else {
            // A filter of "1" keeps the item even when its package is installed; a null item is
            // still skipped before this check.
            if (TextUtils.equals(item.filter, "1"))
                return false;
            if (LocalPackageManager.getInstance().isInstalled(item.pname)) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldSkip(RecommendItem item) {
        if (item == null) {
            return true;
        } else {
            // Delegates to the AppEntry check, so a null entry is skipped too.
            return shouldSkip(item.getAppEntry());
        }
    }

    public boolean shouldSkip(AppEntry item) {
        if (item == null) {
            return true;
        } else {
            if (LocalPackageManager.getInstance().isInstalled(item.packagename)) {
                return true;

            }
        }
        return false;
    }

    /**
     * Measures gap from 3 and wraps into 0..6: gap 1 gives abs(-2) % 7 = 2, gap 12 gives 9 % 7 =
     * 2, gap 3 gives 0. When gap minus 3 equals Integer.MIN_VALUE, Math.abs returns it unchanged
     * and the result is -2.
     */
    public int computeSlot(int gap) {
        return Math.abs(gap - 3) % 7;
    }

}
