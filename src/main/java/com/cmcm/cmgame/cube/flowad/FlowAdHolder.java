/*
 * Shows one feed ad inside a list row, either a template ad rendered by the ad SDK or a native ad
 * filled into a layout inflated here. FlowAdPresenter forwards each bind to loadAd. That call
 * picks the template path when a template ad id is configured and the native path otherwise, and
 * the chosen loader hands back an ad that is bound into adContainer. The row stays collapsed
 * through hideContent until an ad binds, and showContent expands it again. bind registers a
 * visibility listener that release removes, and that listener shares the pendingRender flag with
 * the template ad's show callback.
 */
package com.cmcm.cmgame.cube.flowad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bykv.vk.openvk.FilterWord;
import com.bykv.vk.openvk.TTNtExpressObject;
import com.bykv.vk.openvk.TTNtObject;
import com.bykv.vk.openvk.TTVfDislike;
import com.bykv.vk.openvk.TTVfObject;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.common.image.ImageLoader2;
import com.cmcm.cmgame.common.log.GameLog;
import com.cmcm.cmgame.common.presenter.BasePresenter;
import com.cmcm.cmgame.common.view.cubeview.CubeViewVisibilityHelper;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.feedad.DislikeDialog;
import com.cmcm.cmgame.feedad.ExpressFeedAdManager;
import com.cmcm.cmgame.feedad.ListFeedAdLoader;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.holder.BaseHolder;
import com.cmcm.cmgame.report.ReportEvent;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class FlowAdHolder extends BaseHolder implements FlowAdView {
    /**
     * Outer row layout whose size and visibility showContent and hideContent toggle. It also
     * supplies the context for the dislike dialog and is the root registered for native ad
     * interaction.
     */
    private ViewGroup contentLayout;
    /**
     * Holds the current ad view. Both ad paths clear it before adding theirs, and a dislike clears
     * it too.
     */
    private FrameLayout adContainer;
    /**
     * Native ad layout, inflated on the first native bind and reused for later ads in this holder.
     * The four views below are looked up from it and stay null until then.
     */
    private View adView;
    private ImageView imageView;
    private ImageView logoView;
    private TextView descView;
    private TextView titleView;

    /**
     * Set by the visibility listener when the cube view's state changes. The next template onShow
     * re-renders the ad and clears the flag.
     */
    private boolean pendingRender = false;
    
    /**
     * Ad ids read once at construction. The empty check in requestAd, the logs and the reports use
     * these copies.
     */
    private String feedId;
    private String expressFeedId;

    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    public FlowAdHolder(@NonNull View itemView) {
        super(itemView);
        this.feedId = GameDataConfig.getFeedAdId();
        this.expressFeedId = GameDataConfig.getExpressFeedAdId();
        // initViews ends with hideContent, so a newly created row takes no space until an ad
        // binds.
        initViews();
    }

    @Override
    public void bind(CubeLayoutInfo layoutInfo, CubeAdapter cubeClickListener, int position) {
        super.bind(layoutInfo, cubeClickListener, position);
        // Each bind registers the listener again, and release removes it.
        CubeViewVisibilityHelper.getInstance().addListener(visibilityListener);
    }


    private void initViews() {
        contentLayout = itemView.findViewById(R.id.cmgame_sdk_content_layout);
        adContainer = itemView.findViewById(R.id.cmgame_sdk_ad_container);
        hideContent();
    }

    public FlowAdPresenter buildPresenter() {
        return new FlowAdPresenter(this);
    }

    /**
     * Chooses one ad path per call. With both ids empty the row is collapsed and nothing is
     * requested. When GameDataConfig returns a template id at call time, the template manager is
     * used; otherwise the native list loader is used. Both are keyed by the row position.
     */
    private void requestAd(final int position) {
        // 若信息流和模版广告都空 则不必请求
        if (TextUtils.isEmpty(feedId) && TextUtils.isEmpty(expressFeedId)) {
            GameLog.warn("gamesdk_listAd", "loadAndShowAd error codeId is empty");
            hideContent();
            return;
        }
        // 模板广告和信息流广告不能同时存在
        if (!TextUtils.isEmpty(GameDataConfig.getExpressFeedAdId())) {
            // The ad comes back through onAdLoaded and is bound for the same position, which the
            // callbacks capture for their logs.
            ExpressFeedAdManager.getInstance().showAd(position, new ExpressFeedAdManager.ExpressAdShowCallback() {
                @Override
                public void onAdLoaded(TTNtExpressObject ad) {
                    // 绑定模板广告
                    bindExpressAd(ad, position);
                }
            });
        } else {
            ListFeedAdLoader.getInstance().showAd(position, new ListFeedAdLoader.AdShowCallback() {
                @Override
                public void onAdLoaded(TTVfObject ad) {
                    bindNativeAd(ad, position);
                }
            });
        }
    }

    /**
     * 绑定模版广告
     */
    private void bindExpressAd(final TTNtExpressObject mAd, final int position) {
        // A null ad means there is nothing to show, so the row is collapsed.
        if (mAd == null) {
            GameLog.error("gamesdk_listAd", "bindExpressFeedAd error ad is empty and mExpressFeedId: " + expressFeedId);
            hideContent();
            return;
        }
        // The interaction listener is set before render() is called, so onRenderSuccess or
        // onRenderFail can report back for this render. Unlike the native path, an exception here
        // hides only adContainer and leaves contentLayout's size and visibility as they were.
        try {
            // 设置广告交互监听回调
            mAd.setExpressInteractionListener(new TTNtExpressObject.ExpressNtInteractionListener() {
                @Override
                public void onClicked(View view, int type) {
                    GameLog.info("gamesdk_listAd", "bindExpressFeedAd onAdClicked and position: " + position + " mExpressFeedId: " + expressFeedId);
                    // Clicks report type 2, both to ReportEvent with an empty option and to
                    // ConfigUtils with 12. The template path uses 12 where the native path uses 9.
                    reportExpressAction((byte) 2);
                    ConfigUtils.reportAdEvent("", 12, 2);
                }

                @Override
                public void onShow(View view, int type) {
                    GameLog.info("gamesdk_listAd", "bindExpressFeedAd onAdShow and position: " + position + " mExpressFeedId: " + expressFeedId);
                    // If the visibility state changed since the last render, the ad is rendered
                    // again on this show. The flag is then cleared so the re-render happens once
                    // per change.
                    if (pendingRender) {
                        mAd.render();
                        pendingRender = false;
                    }

                    // Shows report type 1 through the same two channels as clicks.
                    reportExpressAction((byte) 1);
                    ConfigUtils.reportAdEvent("", 12, 1);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    GameLog.warn("gamesdk_listAd", "onRenderFail " + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    GameLog.info("gamesdk_listAd", "bindExpressFeedAd onRenderSuccess and position: " + position + " mExpressFeedId: " + expressFeedId);
                    //渲染成功后就把布局添加到指定容器
                    adContainer.removeAllViews();
                    adContainer.addView(view);
                    adContainer.setVisibility(View.VISIBLE);
                    showContent();
                }
            });
            // Passing true selects the custom DislikeDialog branch, which is built from the ad's
            // filter words.
            setDislikeDialog(mAd, true);
            // 开始渲染广告
            mAd.render();
            GameLog.info("gamesdk_listAd", "bindExpressFeedAd and position: " + position + " type: " + mAd.getInteractionType() + " mExpressFeedId: " + expressFeedId);
        } catch (Exception e) {
            Log.e("gamesdk_listAd", "Exception ", e);
            adContainer.setVisibility(View.GONE);
            GameLog.warn("gamesdk_listAd", "bindExpressFeedAd error and mExpressFeedId: " + expressFeedId + " message: " + e.getMessage());
        }
    }

    // 设置不喜欢弹窗
    private void setDislikeDialog(final TTNtExpressObject mAd, boolean isDislikeDialogLocationOne) {
        // There are two ways to handle a dislike. With true, a custom dialog built from the ad's
        // filter words is attached, and nothing is attached when there are no words. With false,
        // the SDK's own dislike callback is used, which needs contentLayout's context to be an
        // Activity or the cast throws ClassCastException. Both ways clear the container, report
        // event type 10 with the chosen reason and collapse the row.
        if (isDislikeDialogLocationOne) {
            final List<FilterWord> words = mAd.getFilterWords();
            // 过滤信息为空 则不再操作
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(contentLayout.getContext(), words);
            dislikeDialog.setCallback(new DislikeDialog.DislikeCallback() {
                @Override
                public void onSelected(FilterWord word) {
                    // 隐藏布局
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // A null word is reported with an empty reason.
                    String name = "";
                    if (word != null) {
                        name = word.getName();
                    }
                    reportExpressEvent((byte) 10, name);
                    hideContent();
                }
            });
            mAd.setDislikeDialog(dislikeDialog);
        } else {
            mAd.setDislikeCallback((Activity) contentLayout.getContext(), new TTVfDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    reportExpressEvent((byte) 10, value);
                    hideContent();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRefuse() {
                }
            });
        }
    }


    /**
     * 绑定信息流广告数据
     */
    public void bindNativeAd(final TTVfObject ad, final int position) {
        // A null ad collapses the row. Otherwise the layout is filled, put into the container and
        // registered for interaction. Any exception along the way is logged and also collapses the
        // row.
        if (ad == null) {
            GameLog.error("gamesdk_listAd", "bindNativeFeedAd error ad is empty and mFeedId: " + feedId);
            hideContent();
            return;
        }
        // Inflation happens once per holder; later binds only overwrite the image, text and logo.
        if (adView == null) {
            inflateAdView();
        }
        try {
            // Only the first image is used, and loading is skipped when the list is null or its
            // first URL is empty. An empty list makes get(0) throw, and the catch below then
            // collapses the row.
            if (ad.getImageList() != null && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader2.loadImage(AppContext.getContext(), ad.getImageList().get(0).getImageUrl(), imageView);
            }
            descView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());

            // This list holds only the image and is passed below as both the clickable views and
            // the creative views.
            List<View> views = new ArrayList<>();
            views.add(imageView);

            // adView may still be in this container from an earlier bind. Clearing first avoids
            // adding a view that already has a parent, which Android rejects.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            ad.registerViewForInteraction(contentLayout, views, views, new TTNtObject.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNtObject ad) {
                    GameLog.info("gamesdk_listAd", "onAdClicked and position: " + position + " mFeedId: " + feedId);
                    reportFeedEvent((byte) 2);

                    ConfigUtils.reportAdEvent("", 9, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNtObject ad) {
                    GameLog.info("gamesdk_listAd", "onAdCreativeClick and position: " + position + " mFeedId: " + feedId);
                    reportFeedEvent((byte) 2);

                    ConfigUtils.reportAdEvent("", 9, 2);
                }

                @Override
                public void onAdShow(TTNtObject ad) {
                    // A show reports type 1 through the same two channels.
                    GameLog.info("gamesdk_listAd", "onAdShow and position: " + position + " mFeedId: " + feedId);
                    reportFeedEvent((byte) 1);

                    ConfigUtils.reportAdEvent("", 9, 1);
                }
            });
            // The row is expanded only after registration has succeeded.
            showContent();
            GameLog.info("gamesdk_listAd", "bindAd and pos: " + position + " type: " + ad.getInteractionType() + " title: " + ad.getTitle() + " desc: " + ad.getDescription() + " url: " + (ad.getImageList() != null ? ad.getImageList().get(0).getImageUrl() : null));
        } catch (Exception e) {
            Log.e("gamesdk_listAd", "context", e);
            GameLog.warn("gamesdk_listAd", "bindAd error and mFeedId: " + feedId + " message: " + e.getMessage());
            hideContent();
        }
    }

    /**
     * Restores full width and wrapped height, undoing the zero size that hideContent sets.
     */
    private void showContent() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets the layout size to zero as well as setting GONE, so the row takes no space in the list.
     * showContent is the only method that undoes it.
     */
    private void hideContent() {
        // 一定要将layoutParams里面的高宽设置为0
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.height = 0;
        contentLayout.setVisibility(View.GONE);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Inflated with a null parent, so layout params declared on the layout's root are not applied.
     * adContainer supplies default params when the view is added.
     */
    private void inflateAdView() {
        adView = LayoutInflater.from(adContainer.getContext()).inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null);
        imageView = adView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        logoView = adView.findViewById(R.id.cmgame_sdk_ad_logo);
        descView = adView.findViewById(R.id.cmgame_sdk_ad_desc);
        titleView = adView.findViewById(R.id.cmgame_sdk_ad_title);
    }

    /**
     * Native events are reported against feedId, with type 1 for a show and 2 for a click.
     */
    private void reportFeedEvent(byte type) {
        new ReportEvent().report("", feedId, "", type, "游戏列表信息流", "游戏列表信息流", "信息流", "穿山甲");
    }

    /**
     * Template event with an empty option, used for shows and clicks.
     */
    private void reportExpressAction(byte type) {
        reportExpressEvent(type, "");
    }

    /**
     * Template events are reported against expressFeedId. The option carries the dislike reason
     * for type 10 and is empty otherwise.
     */
    private void reportExpressEvent(byte type, String option) {
        new ReportEvent().report("", expressFeedId, option, type, "游戏列表信息流", "游戏列表信息流", "模板信息流", "穿山甲");
    }

    @Override
    public void loadAd(int position) {
        requestAd(position);
    }

    // 状态变化后，在下次展示时重新渲染模板广告
    private CubeViewVisibilityHelper.OnStateChangeListener visibilityListener = new CubeViewVisibilityHelper.OnStateChangeListener() {
        @Override
        public void onStateChanged(int versionCode) {
            if (versionCode != 0) {
                pendingRender = true;
            }
        }
    };

    @Override
    public void release() {
        // Removes the listener that bind registered.
        CubeViewVisibilityHelper.getInstance().removeListener(visibilityListener);
    }
}
