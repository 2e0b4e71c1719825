/*
 * Decides whether a startup recommendation dialog may be shown, and from which source it is
 * loaded. Callers report their own status through updatePriorityStatus, which reloads the
 * "boot_screen" config and its priority queue on every call. Once two or more statuses are known,
 * none is false and no blocking condition holds, showNextPriority polls the queue. Each loader
 * calls showNextPriority again on failure, so sources are tried in order until one succeeds or the
 * queue is empty. Success is reported through the DialogCallback set by init, and reset returns
 * the shared state (statusMap, checkFinished, entries) to its starting point.
 */
package com.evrovan.androidtool;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.VfSlot;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.ad.TTDownloadListener;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.model.RecommendDialogEntry;
import com.evrovan.androidtool.model.RecommendDialogListEntry;
import com.evrovan.androidtool.onekey.OneKeyManager;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton: the status map, queue and loaded ads are shared by every caller, so the
 * state of one startup cycle lives here until reset.
 */
public class RecommendDialogManager {
    private static RecommendDialogManager instance;
    public static final String TAG = "RecommendDialogManager";

    private RecommendDialogManager() {
    }

    /**
     * Creation is locked on the class object, so concurrent first calls still yield one instance.
     */
    public static RecommendDialogManager getInstance() {
        synchronized (RecommendDialogManager.class) {
            if (null == instance) {
                instance = new RecommendDialogManager();
            }
        }
        return instance;
    }

    /**
     * Set by init; the GDT path calls getInterstitialAd on it unconditionally, so init must run
     * before a GDT source is polled.
     */
    private DialogCallback callback;
    /**
     * Keys are the TYPE_* constants; a false value for any key ends the check without a dialog.
     * The map is cleared after any source reports ready, and by reset.
     */
    private HashMap<Integer, Boolean> statusMap = new HashMap<>();
    /**
     * Rebuilt from the config on each updatePriorityStatus call and drained by poll, so each
     * source is tried at most once per rebuild.
     */
    private Deque<AdConfig.AdSource> priorityQueue;
    /**
     * Created once when the singleton is built, with the application object as context.
     */
    private TTVfNative vfNative = TTAdSdkManager.getAdManager().createVfNative(MainApplication.getInstance());
    private TTNtExpressObject expressAd;
    private UnifiedInterstitialAD interstitialAd;
    private AdConfig adConfig;
    private AdConfig.AdSource currentItem;
    private String source = "";
    /**
     * Operation entries that passed the installed-package filter; loadOperationAd only appends,
     * and reset is what empties it.
     */
    private List<RecommendDialogEntry> entries = new ArrayList<>();
    /**
     * Once true, later updatePriorityStatus calls return before any check until reset runs.
     */
    private boolean checkFinished = false;

    /**
     * A null or empty source is stored as "", so later equals calls on source never see null.
     */
    public void init(String source, DialogCallback callback) {
        this.callback = callback;
        this.source = TextUtils.isEmpty(source)? "" : source;
    }

    /**
     * adConfig is only assigned in updatePriorityStatus, so this must run after that method.
     */
    public void showNextPriority() {
        //默认全部开启，接口为全部关闭时请求开屏广告直接跳过
        if (!TextUtils.equals(adConfig.status, "1")) {
            return;
        }

        // An empty queue ends the chain with no callback, so the caller hears nothing when every
        // source failed.
        if (priorityQueue != null && priorityQueue.size() > 0) {
            currentItem = priorityQueue.poll();
            if (currentItem == null) return;

            if (TextUtils.equals(adConfig.status, "0")) {
                return;
            }

            // Each loader is asynchronous; its failure path re-enters this method to poll the next
            // source. An unknown source falls to default and is skipped at once.
            switch (currentItem) {
                case TT:
                    Log.e(TAG, "穿山甲泛启动弹窗广告请求开始");
                    loadExpressAd();
                    break;
                case YY:
                    Log.e(TAG, "运营泛启动弹窗广告请求开始");
                    loadOperationAd();
                    break;
                case GDT:
                    Log.e(TAG, "广点通泛启动弹窗广告请求开始");
                    loadInterstitialAd();
                    break;
                default:
                    showNextPriority();
                    break;
            }
        }
    }

    /**
     * 加载广点通
     */
    private void loadInterstitialAd() {
        // The ad object comes from the callback, not from createInterstitialAd. A null ad moves on
        // to the next source.
        interstitialAd = callback.getInterstitialAd();
        if (interstitialAd != null) {
            interstitialAd.loadAD();
            AdReporter.requestGdt(DIALOG_KEY);
        } else {
            showNextPriority();
        }
    }

    /**
     * Builds an interstitial ad with a listener that drives the chain, but does not store it; the
     * caller keeps it and hands it back through getInterstitialAd. onADReceive reports the stored
     * interstitialAd field, not the local iad.
     */
    public UnifiedInterstitialAD createInterstitialAd(SafeBaseActivity context) {
        String posID = "YOUR_GDT_POS_ID";
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD(context, posID, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                Log.i(TAG, "广点通插屏广告加载成功 ！");

                AdReporter.responseGdt(DIALOG_KEY);
                if (callback != null) {
                    callback.onInterstitialReady(interstitialAd);
                    // Clearing the statuses lets the next cycle collect fresh reports instead of
                    // reusing this cycle's.
                    statusMap.clear();
                }
            }

            @Override
            public void onVideoCached() {
                Log.i(TAG, "onVideoCached() called");
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()));

                // No fill from this source falls through to the next one in the queue.
                showNextPriority();
            }

            @Override
            public void onADOpened() {
                Log.d(TAG, "onADOpened() called");
                AdReporter.showGdt(DIALOG_KEY, "");
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "onADExposure() called");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked() called");
                AdReporter.clickGdt(DIALOG_KEY, "", "");
                if (interstitialAd != null) {
                    // A click closes the interstitial after reporting it.
                    interstitialAd.close();
                }
            }

            @Override
            public void onADLeftApplication() {
                Log.d(TAG, "onADLeftApplication() called");
            }

            @Override
            public void onADClosed() {
                Log.d(TAG, "onADClosed() called");
            }
        });
        return iad;
    }

    /**
     * 加载穿山甲
     */
    private void loadExpressAd() {
        // Asks for one template ad, with a 300 x 300 express view and 260 x 260 images.
        float acceptedWidth = 300, acceptedHeight = 300;
        VfSlot vfSlot = new VfSlot.Builder()
                .setCodeId("YOUR_TT_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(260, 260)
                .setExpressViewAcceptedSize(acceptedWidth, acceptedHeight)
                .setAdCount(1)
                .build();

        // The listener runs later; both onError and an empty list fall through to the next source.
        vfNative.loadItExpressVi(vfSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "穿山甲泛启动弹窗广告请求错误：" + message + "posID：" + "YOUR_TT_CODE_ID");
                showNextPriority();
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                if (ads == null || ads.size() == 0) {
                    Log.e(TAG, "泛启动弹窗获取穿山甲广告返回空posID：" + "YOUR_TT_CODE_ID");
                    showNextPriority();
                } else {
                    Log.e(TAG, "泛启动弹窗获取穿山甲广告请求成功：" + ads.size() + "posID：" + "YOUR_TT_CODE_ID");
                    AdReporter.responseTt(DIALOG_KEY);
                    // Only the first ad is used, matching the ad count of 1 in the slot.
                    expressAd = ads.get(0);
                    // 设置交互回调
                    expressAd.setExpressInteractionListener(new TTNtExpressObject.NtInteractionListener() {
                        @Override
                        public void onClicked(View view, int type) {
                            if (callback != null) {
                                callback.onExpressClicked(type, expressAd);
                            }
                        }

                        @Override
                        public void onShow(View view, int type) {
                            // Reports the SDK interaction type through toAdTypeCode, e.g. type 3
                            // is sent as VALUE_SEVEN.
                            AdReporter.showTt(DIALOG_KEY, toAdTypeCode(type) + "");
                            Log.e(TAG, "泛启动弹窗穿山甲插屏广告被展示posID：" + "YOUR_TT_CODE_ID");
                        }

                        @Override
                        public void onDismiss() {
                            Log.e(TAG, "泛启动弹窗穿山甲插屏广告消失posID：" + "YOUR_TT_CODE_ID");
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            Log.e(TAG, "泛启动弹窗穿山甲插屏广告渲染失败：" + msg + "posID：" + "YOUR_TT_CODE_ID");
                            // A render failure counts as a failed source, so the chain continues
                            // even though the ad loaded.
                            showNextPriority();
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            //模板渲染成功，可在此时弹窗
                            Log.e(TAG, "泛启动弹窗穿山甲插屏广告渲染成功posID：" + "YOUR_TT_CODE_ID");
                            // The show time is recorded on render success, before the callback is
                            // told.
                            PreferenceUtil.setRecommendDialogShowedTime(System.currentTimeMillis());
                            if (callback != null) {
                                callback.onExpressReady(expressAd);
                                statusMap.clear();
                            }
                            // 4: download interaction type
                            if (expressAd.getInteractionType() == 4) {
                                expressAd.setDownloadListener(new TTDownloadListener(DIALOG_KEY));
                            }
                        }
                    });
                    // Loading alone shows nothing; onRenderSuccess or onRenderFail, reached after
                    // this call, decides the outcome.
                    expressAd.render();
                }
            }
        });
        // Runs right after the async load is started, so the request is reported before any
        // response.
        AdReporter.requestTt(DIALOG_KEY);
    }

    /**
     * 加载运营后台
     */
    private void loadOperationAd() {
        NetworkRequest.get(AppConstants.URL_RECOMMEND_DIALOG, RecommendDialogListEntry.class, new Response.Listener<RecommendDialogListEntry>() {
            @Override
            public void onResponse(RecommendDialogListEntry response) {
                // A null response, null list or empty list is treated as no fill.
                if (response == null || response.list == null || response.list.size() <= 0) {
                    Log.e(TAG, "运营泛启动弹窗广告请求返回空");
                    showNextPriority();
                    return;
                }

                // Entries whose package is already installed are dropped, so only apps the user
                // lacks can be offered.
                for (RecommendDialogEntry entry : response.list) {
                    if (LocalPackageManager.getInstance().isInstalled(entry.packagename)) {
                       continue;
                    }
                    entries.add(entry);
                }

                // If filtering leaves nothing, the source counts as failed and the next one is
                // tried.
                if (entries.size() <= 0) {
                    Log.e(TAG, "运营泛启动弹窗广告已安装过滤后无剩余有效数据");
                    showNextPriority();
                    return;
                }

                if (callback != null) {
                    PreferenceUtil.setRecommendDialogShowedTime(System.currentTimeMillis());
                    // Signals that entries hold at least one uninstalled app, ready for
                    // showRecommendDialog.
                    callback.onDialogReady();
                    statusMap.clear();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "运营泛启动弹窗广告请求错误");
                showNextPriority();
            }
        }, false);

        AdReporter.requestYy(DIALOG_KEY);
    }

    /**
     * Maps SDK interaction types 2 to 5 onto report codes; any other type reports 0.
     */
    private int toAdTypeCode(int adType) {
        switch (adType) {
            case 2:
                return AdReporter.VALUE_NINE;
            case 3:
                return AdReporter.VALUE_SEVEN;
            case 4:
                return AdReporter.VALUE_EIGHT;
            case 5:
                return AdReporter.VALUE_SIX;
            default:
                return 0;
        }
    }

    /**
     * Picks one entry by weight and shows it only if the current time in seconds lies in [stime,
     * etime): with stime 100 and etime 200, now 150 shows the dialog, while now 200 does not.
     */
    public void showRecommendDialog(SafeBaseActivity context) {
        if (entries.size() <= 0) return;

        AdReporter.responseYy(DIALOG_KEY);

        List<Integer> weightList = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            weightList.add(entries.get(i).weight);
        }
        if (null != weightList && weightList.size() > 0) {
            // The returned index is used directly against entries, so it must lie within the
            // weight list built from it.
            int position = Utils.getAppFromWeight(weightList);
            RecommendDialogEntry entry = entries.get(position);

            long time = System.currentTimeMillis() / 1000;
            if (Long.valueOf(entry.stime) <= time && Long.valueOf(entry.etime) > time) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", String.valueOf(entry.type));
                map.put("appid", String.valueOf(entry.appid));
                // The show event carries the entry's type and appid before the dialog fragment is
                // committed.
                PingbackSender.onEvent("recommend_app_dialog_show", map);

                RecommendDialog.newInstance(entry).show(context.getSupportFragmentManager().beginTransaction(), "recommend_dialog");
            }
        }
    }

    /**
     * Key passed to every AdReporter call and to TTDownloadListener, so this dialog's reports are
     * grouped under one name.
     */
    public static final String DIALOG_KEY = "RecommendDialog";
    /**
     * Status keys for statusMap; each caller reports under its own type.
     */
    public static final int TYPE_VOICE_GUIDE = 0;
    public static final int TYPE_INTERSTITIAL = 1;
    public static final int TYPE_WIDGET = 2;

    /**
     * Records one caller's status and, when every gate passes, starts the source chain exactly
     * once per cycle. Config and queue are reloaded even when the call returns early.
     */
    public synchronized void updatePriorityStatus(int type, boolean status) {
        Log.d(TAG, "checkShowPriority() called with: type = [" + type + "], status = [" + status + "]");
        adConfig = AdConfigManager.getInstance().getAdConfig("boot_screen");
        priorityQueue = AdConfig.copyPriority(adConfig.priority);


        if (statusMap != null) {
            statusMap.put(type, status);
        }

        Log.d(TAG, "checkShowPriority() called with: 1 = [" + source.equals("Launcher") + "], 2 = [" + checkFinished + "], 3 = [" + PreferenceUtil.isShowRecommendDialog() + "]");
        // A Launcher source, a finished check or a set preference blocks the dialog, but the
        // status is still recorded first.
        if (source.equals("Launcher") || checkFinished || PreferenceUtil.isShowRecommendDialog()) {
            return;
        }

        // An open one-key dialog ends the check for this cycle without showing.
        if (OneKeyManager.getInstance().isDialogShowing() || OneKeyManager.dialogShowing) {
            checkFinished = true;
            Log.d(TAG, "checkShowPriority() 一键装机弹窗是否已展现");
            return;
        }

        // The map always holds at least the entry just added, so this waits until a second type
        // has reported.
        if (statusMap.size() == 1) {
            Log.d(TAG, "checkShowPriority() 状态判断池中必须有两个及以上元素");
            return;
        }


        // Each false status closes the cycle (checkFinished) so later reports cannot reopen it.
        if (statusMap.containsKey(TYPE_VOICE_GUIDE) && !statusMap.get(TYPE_VOICE_GUIDE)) {
            checkFinished = true;
            Log.d(TAG, "checkShowPriority() 判断语音助手引导气泡是否已展现");
            return;
        }

        if (statusMap.containsKey(TYPE_INTERSTITIAL) && !statusMap.get(TYPE_INTERSTITIAL)) {
            checkFinished = true;
            Log.d(TAG, "checkShowPriority() 判断插屏广告是否已展现");
            return;
        }

        if (statusMap.containsKey(TYPE_WIDGET) && !statusMap.get(TYPE_WIDGET)) {
            checkFinished = true;
            Log.d(TAG, "checkShowPriority() 判断挂件是否已展现");
            return;
        }

        // All reported statuses are true, so the check is marked done before the chain starts,
        // which keeps a later report from starting it again.
        checkFinished = true;
        Log.d(TAG, "checkShowPriority() isCheckFinish");

        showNextPriority();
    }

    /**
     * Starts a new cycle: cleared statuses, a reopened check and no leftover operation entries.
     */
    public void reset() {
        if (statusMap != null) {
            statusMap.clear();
        }
        checkFinished = false;
        entries.clear();
    }

    /**
     * True only when the voice guide has reported and its status is false, the same test that
     * blocks the dialog.
     */
    public boolean isVoiceGuidePending() {
        return statusMap.containsKey(TYPE_VOICE_GUIDE) && !statusMap.get(TYPE_VOICE_GUIDE);
    }

    public boolean isInterstitialPending() {
        return statusMap.containsKey(TYPE_INTERSTITIAL) && !statusMap.get(TYPE_INTERSTITIAL);
    }

    /**
     * Same one-key test as updatePriorityStatus, for callers that check it themselves.
     */
    public boolean isOneKeyBusy() {
        return OneKeyManager.getInstance().isDialogShowing() || OneKeyManager.dialogShowing;
    }

    /**
     * The methods tell the host which source is ready. getInterstitialAd is how the host supplies
     * the ad it built with createInterstitialAd.
     */
    public interface DialogCallback {
        void onDialogReady();

        void onExpressReady(TTNtExpressObject expressAd);

        void onExpressClicked(int type, TTNtExpressObject ttNtExpressObject);

        void onInterstitialReady(UnifiedInterstitialAD interstitialAd);

        UnifiedInterstitialAD getInterstitialAd();
    }
}
