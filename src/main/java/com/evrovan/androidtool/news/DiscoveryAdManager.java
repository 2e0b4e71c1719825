/*
 * Requests feed ads for the discovery page two at a time and hands each loaded ad to an
 * AdCallback. Slot codes and two queues of partner codes are filled once in the constructor and
 * consumed one entry per load, so at most ten loads (five calls to requestAd2) are made over the
 * object's life. For each load, FeedAdHandler chooses a source, and the Tt or Gdt path loads with
 * that source's partner code. The result goes to onFirstAd or onSecondAd depending on how many
 * slot codes remain.
 */
package com.evrovan.androidtool.news;

import android.content.Context;
import android.util.Log;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.VfSlot;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.MainApplication;
import com.evrovan.androidtool.ad.AdLoader;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.ad.AdResult;
import com.evrovan.androidtool.ad.FeedAdHandler;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * 广告管理类
 */
public class DiscoveryAdManager {
    public static final String TAG = "DiscoveryAdManager";
    /**
     * Prefix of the keys passed to AdReporter, e.g. DiscoveryPage_discovery_first.
     */
    private String pageName = "DiscoveryPage";

    /**
     * Listed last to first because initQueues pushes each code onto the front of the deque, so the
     * first poll returns discovery_first and the tenth returns discovery_tenth.
     */
    private static final String[] SLOT_CODES = new String[]{
            "discovery_tenth", "discovery_ninth",
            "discovery_eighth", "discovery_seventh",
            "discovery_sixth", "discovery_fifth",
            "discovery_fourth", "discovery_third",
            "discovery_second", "discovery_first",
    };
    /**
     * Ten entries each, matching the ten slot codes; each load consumes one entry from each queue.
     */
    private static final String[] EMPTY_SLOTS_A = new String[]{
            "", "", "", "", "", "", "", "", "", ""
    };
    private static final String[] EMPTY_SLOTS_B = new String[]{
            "", "", "", "", "", "", "", "", "", ""
    };
    /**
     * Each load polls one entry from all three deques, so they stay in step.
     */
    private Deque<String> slotQueue = new ArrayDeque<String>();
    private Deque<String> firstQueue = new ArrayDeque<String>();
    private Deque<String> secondQueue = new ArrayDeque<String>();

    private Context context;
    /**
     * Receives loaded ads; when it is null, results are dropped.
     */
    private AdCallback channelAdapter;

    public DiscoveryAdManager(Context context, AdCallback adapter) {
        this.context = context;
        channelAdapter = adapter;
        initQueues();
    }

    private void initQueues() {
        for (String slot : SLOT_CODES) {
            slotQueue.push(slot);
        }
        for (String partner : EMPTY_SLOTS_A) {
            firstQueue.push(partner);
        }
        for (String partner : EMPTY_SLOTS_B) {
            secondQueue.push(partner);
        }
    }

    // 首先从slotQueue中获取位置代码，然后使用loadAd获取第三方广告
    public void requestAd2(boolean isUp, int pos) {
        // Two loads per call: the first leaves an odd number of slot codes and goes to onFirstAd,
        // and the second leaves an even number and goes to onSecondAd.
        loadAds(isUp, pos);
        loadAds(isUp, pos);
    }

    private String pollSlot(Deque<String> queue) {
        // Returns an empty string instead of null once a queue is exhausted.
        return queue.isEmpty() ? "" : queue.poll();
    }

    private void loadAds(final boolean isUp, final int pos) {
        // Stops only when both partner queues are empty; the slot queue is not checked.
        if (firstQueue.isEmpty() && secondQueue.isEmpty()) {
            return;
        }
        final String slot = pollSlot(slotQueue);
        final String aPartner = pollSlot(firstQueue);
        final String bPartner = pollSlot(secondQueue);
        // Parity of the remaining slot codes after the poll: the first load leaves 9 (odd, first
        // callback), and the second leaves 8 (even, second callback).
        final boolean useFirstQueue = (slotQueue.size() % 2 != 0);

        Log.d(TAG, "requestAd() called");

        final FeedAdHandler handler = new FeedAdHandler(context);
        // FeedAdHandler decides which router method runs; loadQd only logs and starts no request.
        handler.loadAd(slot, new AdLoader.AdSourceRouter() {
            @Override
            public void loadQd(AdLoader.AdListCallback callback) {
                Log.d(TAG, slot);
            }

            @Override
            public void loadTt(AdLoader.AdListCallback callback) {
                Log.d(TAG, aPartner);
                loadTtAd(slot, aPartner, handler);
            }

            @Override
            public void loadGdt(AdLoader.AdListCallback callback) {
                Log.d(TAG, bPartner);
                loadGdtAd(slot, bPartner, handler);
            }
        }, new AdLoader.AdCallback() {
            // Each loaded callback casts to the type its source produces and forwards it with the
            // isUp and pos captured for this request.
            @Override
            public void onAdLoaded(Object result) {
                handleAdResult((AdResult) result);
            }

            @Override
            public void onExpressLoaded(Object result) {
                handleAppEntry((AdAppEntry) result);
            }

            @Override
            public void onNativeLoaded(Object result) {
                handleNativeExpress((NativeExpressADData2) result);
            }

            @Override
            public void onError(int errCode, String msg) {
                Log.d(TAG, msg);
            }

            public void handleAdResult(AdResult result) {
                if (channelAdapter == null) {
                    return;
                }
                Log.d(TAG, slot);
                if (useFirstQueue) {
                    // Forwards the result's expressObject, not the AdResult itself.
                    channelAdapter.onFirstAd(slot, result.expressObject, isUp, pos);
                } else {
                    channelAdapter.onSecondAd(slot, result.expressObject, isUp, pos);
                }
            }

            public void handleAppEntry(AdAppEntry result) {
                if (channelAdapter == null) {
                    return;
                }
                Log.d(TAG, slot);
                if (useFirstQueue) {
                    channelAdapter.onFirstAd(slot, result, isUp, pos);
                } else {
                    channelAdapter.onSecondAd(slot, result, isUp, pos);
                }
            }

            public void handleNativeExpress(NativeExpressADData2 result) {
                if (channelAdapter == null) {
                    return;
                }
                Log.d(TAG, slot);
                if (useFirstQueue) {
                    channelAdapter.onFirstAd(slot, result, isUp, pos);
                } else {
                    channelAdapter.onSecondAd(slot, result, isUp, pos);
                }
            }
        });
    }

    /**
     * Reports the request, then asks for one ad at screen width converted by px2dp4Ad with height
     * 0. Every failure is routed to onQdError.
     */
    private void loadGdtAd(final String slot, String code, final FeedAdHandler handler) {
        AdReporter.requestGdt(slotKey(slot));
        int wImg = Utils.px2dp4Ad(ScreenUtil.getScreenWidth(MainApplication.getInstance()));
        NativeExpressAD2 ad;
        try {
            ad = new NativeExpressAD2(context,
                    code,
                    new NativeExpressAD2.AdLoadListener() {
                        @Override
                        public void onNoAD(AdError adError) {
                            LogUtil.d(TAG, String.format(Locale.getDefault(),
                                    "onNoAD, error code: %d, error msg: %s",
                                    adError.getErrorCode(), adError.getErrorMsg()));
                            handler.onQdError(adError.getErrorCode(), adError.getErrorMsg());
                        }

                        @Override
                        public void onLoadSuccess(List<NativeExpressADData2> ads) {
                            LogUtil.d(TAG, "GDT广告 onADLoaded() called ");

                            // A response is reported only when the first ad is present; a null or
                            // empty list becomes error 404.
                            if (ads != null && !ads.isEmpty() && ads.get(0) != null) {
                                AdReporter.responseGdt(slotKey(slot));
                                handler.onGdtLoaded(ads);
                            } else {
                                handler.onQdError(404, "");
                            }
                        }
                    }
            );

            ad.setVideoOption2(createVideoOption());
            ad.setAdSize(wImg, 0);
            ad.loadAd(1);
        } catch (Exception e) {
            handler.onQdError(-1, "GDT error");
        }
    }

    /**
     * Builds a slot for one express ad at screen width in dp with height 0 and a 640x320 accepted
     * image size. The response is reported only for a non-empty list.
     */
    private void loadTtAd(final String slot, String slotId, final FeedAdHandler handler) {
        AdReporter.requestTt(slotKey(slot));
        TTVfNative ttVfNative = TTAdSdkManager.getAdManager().createVfNative(MainApplication.getInstance());
        int wImg = Utils.px2dp4Ad(ScreenUtil.getScreenWidth(MainApplication.getInstance()));

        VfSlot adSlot = new VfSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(wImg, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        ttVfNative.loadNtExpressVn(adSlot, new TTVfNative.NtExpressVfListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "onError() called with: code = [" + code + "], message = [" + message + "]");
                handler.onTtError(code, message);
            }

            @Override
            public void onNtExpressVnLoad(List<TTNtExpressObject> ads) {
                // A null or empty list is passed to onTtError as -1.
                if (ads == null || ads.size() <= 0) {
                    Log.d(TAG, "onError() called");
                    handler.onTtError(-1, "TT error");
                    return;
                }
                Log.d(TAG, "onNativeExpressAdLoad called");
                AdReporter.responseTt(slotKey(slot));
                handler.onTtExpressLoaded(ads);
            }
        });
    }

    private String slotKey(String slot) {
        return pageName + '_' + slot;
    }

    /**
     * Builds a new option set on each call and keeps no state, which is why it can be static.
     */
    public static VideoOption2 createVideoOption() {
        VideoOption2.Builder builder = new VideoOption2.Builder();
        builder.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.WIFI) // WIFI状态下自动播放
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(false) // 从列表页到详情页时开始保持非静音（即有声状态）
                .setMaxVideoDuration(0)
                .setMinVideoDuration(0);
        return builder.build();
    }

    /**
     * E is whatever the source produced: the express object from an AdResult, an AdAppEntry, or a
     * NativeExpressADData2. isUp and pos come back unchanged from requestAd2.
     */
    public interface AdCallback {
        <E> void onFirstAd(String slot, E ad, boolean isUp, int pos);

        <E> void onSecondAd(String slot, E ad, boolean isUp, int pos);
    }
}
