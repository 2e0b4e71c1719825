/*
 * Decides whether to recommend a related app after a download and shows BindRecommendToast for it.
 * show() stops if a request is already running, if the page pair is excluded, or if the preference
 * turns the toast off. Otherwise it fetches candidates for the entry's appid and drops those
 * already downloading, installed or recently shown. It then picks one by weight, records it and
 * adds the toast fragment. isRequesting is set before the request and cleared on each early exit
 * here, and by the toast's onPause and onDestroy once a toast is shown. Recently shown ids live in
 * memory, are loaded from preferences at construction and are written back only by save().
 */
package com.evrovan.androidtool.bindrecommendtoast;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evrovan.androidtool.appbinded.BindRecParam;
import com.evrovan.androidtool.appbinded.BindedRecDataEntity;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Constants;
import com.evrovan.androidtool.view.HListView.util.RandomUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindRecommendToastManager {

    /**
     * The single in-flight guard; BindRecommendToast also writes it when it pauses or is
     * destroyed.
     */
    public boolean isRequesting = false;

    /**
     * Recently shown appids, oldest first; markShowed evicts from the front.
     */
    private List<String> showedAppIds = new ArrayList<>();

    /**
     * The stored string is the ids joined by "_" in join(), so split restores them, e.g. "12_34" →
     * ["12","34"]. An empty or absent preference leaves the list empty.
     */
    public BindRecommendToastManager() {
        if (showedAppIds != null && showedAppIds.size() == 0) {
            String tmp = PreferenceUtil.getRecommendToastShowedAppList();
            if (TextUtils.isEmpty(tmp)) {
                return;
            }
            java.util.Collections.addAll(showedAppIds, tmp.split("_"));
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static BindRecommendToastManager instance = new BindRecommendToastManager();
    }

    public static BindRecommendToastManager getInstance() {
        return SingletonHolder.instance;
    }

    public void show(final FragmentActivity activity, final AppEntry appEntry) {
        if (isRequesting) {
            return;
        }
        if (!canShow(appEntry)) {
            return;
        }
        if (!PreferenceUtil.isShowDownloadRecommendToast()) {
            return;
        }
        isRequesting = true;
        // Requests the candidate list for the triggering app's appid. Every path that does not end
        // in a toast clears isRequesting.
        NetworkRequest.get(Constants.URL_BIND_RECOMMEND + "&appid=" + appEntry.appid, BindRecParam.class, new Response.Listener<BindRecParam>() {
            @Override
            public void onResponse(BindRecParam bindRecParam) {
                // A fragment transaction on a finishing or destroyed activity cannot show
                // anything. isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), hence the
                // version check.
                if (bindRecParam == null || bindRecParam.list == null || activity.isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                    isRequesting = false;
                    return;
                }
                List<BindedRecDataEntity> possibleCanShowApps = new ArrayList<BindedRecDataEntity>();
                int totalWeights = 0;
                // Keeps only candidates that are not downloading, not installed and not recently
                // shown, and sums their weights.
                for (BindedRecDataEntity entity : bindRecParam.list) {
                    if (!isDownloading(entity.packagename) && !isInstalled(entity.packagename)
                            && !isShowed(entity.appid)) {
                        possibleCanShowApps.add(entity);
                        totalWeights += entity.weights;
                    }
                }
                // weighted random pick among the remaining candidates
                int randomWeights = RandomUtil.getRandom(totalWeights);
                // Walks the cumulative weights and picks the first index whose running sum reaches
                // the random value. With weights 3, 5, 2 and a random value of 4, the sums are 3
                // and then 8, so pos is 1. With no candidates the loop never runs and pos stays
                // -1.
                int curSum = 0;
                int pos = -1;
                for (int i = 0; i < possibleCanShowApps.size(); i++) {
                    curSum += possibleCanShowApps.get(i).weights;
                    if (randomWeights <= curSum) {
                        pos = i;
                        break;
                    }
                }
                // No candidate matched, so the method returns without a toast and frees the flag.
                if (pos >= possibleCanShowApps.size() || pos == -1) {
                    isRequesting = false;
                    return;
                }
                BindedRecDataEntity entity = possibleCanShowApps.get(pos);
                // Page fields for tracking: the toast becomes curPage and the triggering entry's
                // page becomes prePage.
                entity.curPage = TAG;
                entity.prePage = appEntry.curPage;
                // The app is recorded as shown and the show count and time are stored before the
                // toast appears. isRequesting stays true until the toast resets it.
                markShowed(entity.appid);
                PreferenceUtil.setDownloadRecommendToastShowCount(PreferenceUtil.getDownloadRecommendToastShowCount() + 1);
                PreferenceUtil.setDownloadRecommendToastLastShowTime(System.currentTimeMillis());
                // commitAllowingStateLoss avoids an exception if the activity has already saved
                // its state.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(BindRecommendToast.newInstance(entity), "recommend_toast")
                        .commitAllowingStateLoss();
                Map<String, String> params = new HashMap<>();
                params.put("appid", entity.appid);
                PingbackTool.sendEvent("bind_recommend_toast_show", params);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error frees the flag so a later download can try again.
                isRequesting = false;
            }
        }, false);
    }

    /**
     * && binds tighter than ||, so three cases block the toast: the current page is the search
     * result page, a detail page reached from it, or gift details reached from the gift list. Null
     * or empty pages become "".
     */
    private boolean canShow(AppEntry entry) {
        String curPage = TextUtils.isEmpty(entry.curPage) ? "" : entry.curPage;
        String prePage = TextUtils.isEmpty(entry.prePage) ? "" : entry.prePage;
        if (curPage.contains("MultiSearchResultActivity") || curPage.contains("detail")
                && prePage.contains("MultiSearchResultActivity")
                || curPage.contains("gift_details") && prePage.contains("GiftListActivity")) {
            return false;
        }
        return true;
    }

    /**
     * True when the download manager has a record for the package; a null manager counts as not
     * downloading.
     */
    public boolean isDownloading(String packagename) {
        DownloadManager manager = DownloadManager.getInstance();
        return manager != null ? (manager.queryDownloadByPkgName(packagename) != null) : false;
    }

    public boolean isInstalled(String packagename) {
        LocalPackageManager manager = LocalPackageManager.getInstance();
        return manager != null ? manager.isInstalled(packagename) : false;
    }

    public boolean isShowed(String appid) {
        return showedAppIds.contains(appid);
    }

    /**
     * A duplicate id is ignored and keeps its position. Otherwise, at four or more entries the
     * oldest is removed first, e.g. [a,b,c,d] plus e gives [b,c,d,e].
     */
    public void markShowed(String appid) {
        if (!showedAppIds.contains(appid)) {
            if (showedAppIds.size() >= 4) {
                showedAppIds.remove(0);
            }
            showedAppIds.add(appid);
        }
    }

    /**
     * Must be called to persist the list. An empty list writes nothing, so the previously stored
     * value stays.
     */
    public void save() {
        if (showedAppIds == null) {
            return;
        }
        if (showedAppIds.size() > 0) {
            PreferenceUtil.setRecommendToastShowedAppList(join(showedAppIds));
        }
    }

    /**
     * Inverse of the split in the constructor: [a,b,c] → "a_b_c", with no trailing separator.
     */
    private String join(List<String> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * Used as curPage for entities shown in the toast.
     */
    public static final String TAG = "BindRecommendToast";

}
