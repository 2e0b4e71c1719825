/*
 * Shows a self-rendered interstitial ad inside a container the caller supplies. load stores the
 * position id, game name and game id, then requests one native ad from the ad SDK; the listener
 * queues the results in mAds and calls showNext. showNext binds the first queued ad into the
 * container's views, registers click and show tracking, and removes that ad from the queue, or
 * sends a new request when the queue is empty. show makes the container visible only when adReady
 * is set. hide and the close area make it invisible and prepare the next ad at once.
 */
package com.cmcm.cmgame.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bykv.vk.openvk.TTNtObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.TTVfSdk;
import com.bykv.vk.openvk.VfSlot;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.image.ImageLoader2;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.ConfigUtils;
import com.cmcm.cmgame.utils.DensityUtils;
import com.cmcm.cmgame.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染插屏广告(穿山甲)
 */
public class NativeInterstitialAd {

    private static final String TAG = "gamesdk_InterAD";
    private ViewGroup mContainer;
    /**
     * Only ever holds the default entry added by initAdPriority, so hasAd is true for every
     * constructed instance.
     */
    private List<String> priorities = new ArrayList<>();
    private ImageView mIconView;
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mDescText;
    private VfSlot mAdSlot;
    private Button mButton;
    private Button mButton2;
    private ImageView mAdLogo;
    private String mTTPosId;
    /**
     * Counts retries after onError: errors one to three retry the same slot, and the fourth gives
     * up and reports.
     */
    private int loadTryCount = 0;
    private String mGameName;
    private String mGameId;
    /**
     * Reset for each newly registered ad, so that each ad reports at most one show event.
     */
    private boolean reported = false;

    private TTVfNative.NtVfListener mAdNativeListener;

    /**
     * Queue of loaded ads not yet shown; showNext always takes index 0 and removes it.
     */
    private List<TTNtObject> mAds = new ArrayList<>();

    /**
     * The container must already hold every child view looked up in initView, because their layout
     * params are read and changed right away.
     */
    public NativeInterstitialAd(ViewGroup container) {
        mContainer = container;
        // mGameName is still null here; it is set only by load.
        GameLog.info(TAG, "mGameName - " + mGameName);
        initAdPriority();
        initView();
    }
    /**
     * Must run after construction. An empty posId makes the request step return without loading
     * anything.
     */
    public void load(String posId, String gameName, String gameId) {
        mTTPosId = posId;
        mGameName = gameName;
        mGameId = gameId;
        nativeAdInterActionad();
    }

    private boolean hasAd() {
        if (priorities != null && !priorities.isEmpty()) {
          return true;
        } else {
            return false;
        }
    }

    private void initAdPriority() {
        if (priorities.isEmpty()) {
            priorities.add("key_ad_tt");
            GameLog.info(TAG, "initAdPriority default ad：key_ad_tt");
        }
    }


    private void initView() {
        mImageView = mContainer.findViewById(R.id.cmgame_sdk_image_view_ad);
        mIconView = mContainer.findViewById(R.id.cmgame_sdk_icon_ad);
        mTitleText = (TextView) mContainer.findViewById(R.id.cmgame_sdk_ad_title);
        mDescText = (TextView) mContainer.findViewById(R.id.cmgame_sdk_text_ad);
        mButton = (Button) mContainer.findViewById(R.id.cmgame_sdk_button_ad_download);
        mButton2 = (Button) mContainer.findViewById(R.id.cmgame_sdk_button_ad_detail);
        mAdLogo = (ImageView) mContainer.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);
        RelativeLayout mCloseBtn = (RelativeLayout) mContainer.findViewById(R.id.cmgame_sdk_close_button_area);

        // INVISIBLE keeps the container's layout space. showNext then binds the next queued ad or
        // starts a new request, so the following show can succeed.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContainer != null) {
                    mContainer.setVisibility(View.INVISIBLE);
                    showNext();
                }
            }
        });
        // 图片高度按请求尺寸 720:380 的比例随屏幕宽度设置
        int width = ScreenUtils.getScreenWidth(AppContext.getContext());
        // 0.527 is about 380/720. For example, a screen width of 1080 gives 569.16, which is
        // truncated to 569 px.
        int height = (int)(width * 0.527);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
        layoutParams.height = height;
        mImageView.setLayoutParams(layoutParams);
        // logo 的位置也要和 图片的下方对齐。
        int logoTopMargin = height - DensityUtils.dip2px(AppContext.getContext(), 30.0F);
        RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams)mAdLogo.getLayoutParams();
        logoLayoutParams.topMargin = logoTopMargin;
        mAdLogo.setLayoutParams(logoLayoutParams);
    }


    private TTVfNative mTTVfNative;
    /**
     * Set only by showNext when an ad is bound; showContainer returns it as the result of show.
     */
    private boolean adReady = false;
    private void nativeAdInterActionad() {
        // Clearing the queue and the slot first makes each call start a fresh request with no
        // leftover ads.
        mAds.clear();
        mAdSlot = null;
        if (mTTPosId.isEmpty()) {
            return;
        }


        // mAdSlot was just set to null, so this branch runs on every call and rebuilds the native
        // loader and the slot.
        if (mTTVfNative == null || mAdSlot == null) {
            try {
                mTTVfNative = TTVfSdk.getVfManager().createVfNative(AppContext.getContext());
            } catch (Exception e) {
                // If creation fails and no earlier loader exists, mTTVfNative stays null and the
                // load at the end is skipped.
                Log.e(TAG, "context", e);
                ErrorReporter.report("createVfNative-游戏内插屏", 0, e.getMessage());
            }
            // The requested image size; initView uses the same 720:380 ratio for the image height.
            int w = 720;
            int h = 380;

            // 创建广告请求参数
            mAdSlot = new VfSlot.Builder().setCodeId(mTTPosId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(w, h)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1) //请求广告数量为1
                    .setUserID("user123")//用户id
                    .build();
            GameLog.info(TAG, "initAd mTTPosId: " + mTTPosId);
        }

        // A new listener is created on each call; retries and showNext's reload reuse the stored
        // one.
        mAdNativeListener = new TTVfNative.NtVfListener() {



            @Override
            public void onError(int i, String s) {
                GameLog.info(TAG, "loadH5Interaction onError - code: " + i + " message: " + s);
                if (loadTryCount < 3) {
                    loadTryCount++;
                    if (mTTVfNative != null) {
                        mTTVfNative.loadNativeVn(mAdSlot, mAdNativeListener);
                    }
                } else {
                    loadTryCount = 0;
                    adReady = false;
                    reportAction((byte) 21);
                    ErrorReporter.report("onError-游戏内插屏", i, s);

                }
            }


            @Override
            public void onDrawVfLoad(List<TTNtObject> list) {
                // A non-empty result is appended and the first queued ad is shown at once, which
                // also sets adReady.
                if(list != null && list.size() > 0) {
                    mAds.addAll(list);
                    for (TTNtObject ad : mAds) {
                        GameLog.info(TAG, "loadH5Interaction onNativeAdLoad mTTPosId: " + mTTPosId + " size: " + ad.getTitle());
                    }

                    showNext();
                    return;
                }
                // A null or empty result leaves nothing to show.
                adReady = false;
            }
        };
        if (mTTVfNative != null) {
            mTTVfNative.loadNativeVn(mAdSlot, mAdNativeListener);
        }
        // Starts the retry count from zero for this request.
        loadTryCount = 0;

    }


    /**
     * Registers the six content views with the SDK as both click and creative views. The listener
     * reports clicks and the first show of this ad.
     */
    private void registerInteraction(TTNtObject ttNtObject) {
        reported = false;
        List<View> clickviewList = new ArrayList<>();
        clickviewList.add(mImageView);
        clickviewList.add(mButton);
        clickviewList.add(mButton2);
        clickviewList.add(mIconView);
        clickviewList.add(mTitleText);
        clickviewList.add(mDescText);

        // 点击区域与创意区域使用同一组 View
        ttNtObject.registerViewForInteraction(
                mContainer,
                clickviewList,
                clickviewList,
                new TTNtObject.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNtObject ad) {
                        GameLog.info(TAG, "onAdClicked");
                        String title = "";
                        if (ad != null) {
                            title = ad.getTitle();
                        }
                        // Both click callbacks send the same two reports.
                        reportEvent((byte) 2, title);
                        ConfigUtils.reportAdEvent(mGameId, 5, 2);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNtObject ad) {
                        GameLog.info(TAG, "onAdCreativeClick");
                        String title = "";
                        if (ad != null) {
                            title = ad.getTitle();
                        }
                        reportEvent((byte) 2, title);
                        ConfigUtils.reportAdEvent(mGameId, 5, 2);
                    }

                    @Override
                    public void onAdShow(TTNtObject ad) {
                        String title = "";
                        if (ad != null) {
                            title = ad.getTitle();
                        }
                        // onAdShow can fire more than once for one registration; only the first
                        // call reports.
                        if (!reported) {
                            reported = true;
                            GameLog.info(TAG, "onAdShow mTTPosId: " + mTTPosId);
                            reportEvent((byte) 1, title);
                            ConfigUtils.reportAdEvent(mGameId, 5, 1);
                        } else {
                            GameLog.info(TAG, "onAdShow and not report");
                        }

                    }
                });
    }

    /**
     * Reports events that have no ad title, such as load failure and not-ready shows.
     */
    private void reportAction(byte eventId) {
        reportEvent(eventId, "");
    }

    /**
     * Builds a new ReportEvent for each call and tags it with the game name, position id and
     * title, plus fixed labels.
     */
    private void reportEvent(byte eventId, String title) {
        ReportEvent reportEvent = new ReportEvent();
        reportEvent.report(mGameName, mTTPosId, title, eventId,
                "游戏内插屏", mGameName, "插屏", "穿山甲");
    }

    /**
     * Fills the views from one ad. The icon and main image are loaded only when a URL exists,
     * otherwise the previous ad's images stay. Exceptions are logged and swallowed, so showNext
     * still registers interaction.
     */
    private void bindTouTiaoAd(final TTNtObject ttNtObject) {
        if (ttNtObject == null) return;
        try {

            GameLog.info(TAG, "bindTouTiaoAd mTTPosId: " + mTTPosId);
            //将加载的广告数据绑定至广告View中
            if ((ttNtObject.getIcon() != null) && !TextUtils.isEmpty(ttNtObject.getIcon().getImageUrl())) {
                ImageLoader2.loadImage(AppContext.getContext(), ttNtObject.getIcon().getImageUrl(), mIconView);
            }
            if (ttNtObject.getImageList() != null && ttNtObject.getImageList().size() > 0 && !TextUtils.isEmpty(ttNtObject.getImageList().get(0).getImageUrl())) {
                ImageLoader2.loadImage(AppContext.getContext(), ttNtObject.getImageList().get(0).getImageUrl(), mImageView);
            }
            mDescText.setText(ttNtObject.getDescription());
            mTitleText.setText(ttNtObject.getTitle());
            // 展示广告logo
            mAdLogo.setImageBitmap(ttNtObject.getAdLogo());
            // 下载类广告显示下载按钮，其余显示详情按钮
            int interactionType = ttNtObject.getInteractionType();
            // Exactly one of the two buttons is visible: the download button for type 4, the
            // detail button for every other type.
            if (interactionType == 4) {
                mButton.setVisibility(View.VISIBLE);
                mButton2.setVisibility(View.GONE);
            } else {
                mButton.setVisibility(View.GONE);
                mButton2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "context", e);
        }
    }

    /**
     * hasAd is true after construction, so the result depends on adReady in showContainer.
     */
    public boolean show(Activity activity) {
        if (hasAd()) {
            return showContainer(activity);
        } else {
            return false;
        }
    }

    /**
     * When no ad is bound, the container is set to GONE and event 4 is reported; the return value
     * tells the caller whether anything was shown.
     */
    private boolean showContainer(Activity activity) {
        if (adReady) {
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.GONE);
            reportAction((byte) 4);
        }
        return adReady;
    }

    /**
     * Acts only on a visible container. It returns true when it hid the container and moved on to
     * the next ad.
     */
    public boolean hide() {
        if (mContainer == null) {
            return false;
        }
        if (mContainer.getVisibility() == View.VISIBLE) {
            mContainer.setVisibility(View.INVISIBLE);
            showNext();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets adReady before binding. With an empty queue, it reuses the stored loader, slot and
     * listener for a new request; after release it rebuilds them all through
     * nativeAdInterActionad.
     */
    private void showNext() {
        try {
            if (mAds != null && mAds.size() > 0) {
                adReady = true;
                TTNtObject ttNtObject = mAds.get(0);
                bindTouTiaoAd(ttNtObject);
                registerInteraction(ttNtObject);
                // Removing the ad after binding means each queued ad is shown once.
                mAds.remove(ttNtObject);
                loadTryCount = 0;
                return;
            }
            adReady = false;
            if (mTTVfNative != null && mAdSlot != null && mAdNativeListener != null) {
                mTTVfNative.loadNativeVn(mAdSlot, mAdNativeListener);
                loadTryCount = 0;
            } else {
                nativeAdInterActionad();
            }
        } catch (Exception e) {
            Log.e(TAG, "context", e);
        }

    }

    /**
     * Drops the loader, slot and listener but keeps mAds and the container. A later showNext then
     * rebuilds the request path through nativeAdInterActionad.
     */
    public void release() {
        mAdSlot = null;
        this.mTTVfNative = null;
        mAdNativeListener = null;
    }
}
