/*
 * Shows one ad in an app group row. It inflates the layout it is given, and setData fills the
 * icon, name and action button from an AdWrapper and attaches click, exposure and download
 * callbacks. The wrapper's type picks the path: 0 binds the TTVfObject ad and 1 binds the
 * NativeUnifiedADData ad. Both paths keep exposed and clicked flags per title in the adStates map
 * shared by all rows, and those flags gate the click reports and the type 0 exposure reports. The
 * action button's label and progress follow download or app status callbacks.
 */
package com.evrovan.androidtool.view.appgroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bykv.vk.openvk.TTAppDownloadListener;
import com.bykv.vk.openvk.TTNtObject;
import com.bykv.vk.openvk.TTVfObject;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.model.AdWrapper;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.DummyAppStateButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppGroupAdItemView extends LinearLayout {

    private Context context;
    private ImageView iconView;
    private TextView nameView;
    private DummyAppStateButton actionButton;

    private AdWrapper appInfo;
    /**
     * This is taken from the wrapper's imageUrl field and passed as the group key to every report
     * call.
     */
    private String adGroupKey;

    private Map<String, AdItemState> adStates; // item state
    private NativeAdContainer adContainer;
    private int layoutId;

    /**
     * Holds the flags for one ad title so that a gated report is sent only while its flag is still
     * false. downloadListener keeps the listener most recently created for that title.
     */
    class AdItemState {
        boolean exposed;
        boolean clicked;
        TTAppDownloadListener downloadListener;

        public AdItemState() {

        }

        public AdItemState(TTAppDownloadListener listener) {
            this.downloadListener = listener;
        }
    }

    public AppGroupAdItemView(Context context, Map<String, AdItemState> adStates, NativeAdContainer container, int layoutId) {
        super(context);
        this.context = context;
        this.adStates = adStates;
        this.adContainer = container;
        this.layoutId = layoutId;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children here, so the lookups
        // below search them. The layout must contain app_icon, app_name and app_btn of the cast
        // types.
        inflate(getContext(), layoutId, this);
        iconView = (ImageView) findViewById(R.id.app_icon);
        nameView = (TextView) findViewById(R.id.app_name);
        actionButton = (DummyAppStateButton) findViewById(R.id.app_btn);
    }

    public void setData(AdWrapper info) {
        // With a null wrapper, the row keeps showing whatever it was last bound to.
        if (info == null) {
            return;
        }
        appInfo = info;
        adGroupKey = info.imageUrl;
        // Only for the "jp_tj_list" key, a narrow screen gets a fixed 80 dp container. Screen
        // width divided by density gives dp, so 1080 px at density 3 is 360 dp, which qualifies,
        // while 1440 px at density 3 is 480 dp and keeps the layout's width.
        if("jp_tj_list".equals(adGroupKey) && ScreenUtil.getScreenWidth(getContext())/getContext().getResources().getDisplayMetrics().density<=360F) {
            LinearLayout container = (LinearLayout) findViewById(R.id.layout_container);
            LinearLayout.LayoutParams containerRp = (LayoutParams) container.getLayoutParams();
            containerRp.width=Utils.dp2px(80F);
            container.setLayoutParams(containerRp);
        }
        // A type other than 0 or 1 binds no ad, only the key and the width change above.
        if (info.type == 0) {
            bindVfAd(info.ttAd);
        } else if (info.type == 1) {
            bindNativeAd(info.gdtAd);
        }
    }

    private void bindVfAd(final TTVfObject ad) {
        if (ad == null) {
            return;
        }
        // The icon loads only if it exists and is valid and the host is not destroyed. The view's
        // context must be an Activity for this cast.
        if (ad.getIcon() != null && ad.getIcon().isValid() && !Utils.isDestroy(((Activity) getContext()))) {
            IconLoader.loadIcon(context, iconView, ad.getIcon().getImageUrl(), null);
        }
        // The source text is preferred, and a null or empty source falls back to the title.
        nameView.setText(TextUtils.isEmpty(ad.getSource()) ? ad.getTitle() : ad.getSource());

        //注册广告的点击事件
        List<View> clickViews = new ArrayList<>();
        clickViews.add(actionButton);
        clickViews.add(iconView);

        //可以被点击的view
        List<View> creativeViews = new ArrayList<>();
        //点击下载
        creativeViews.add(actionButton);
        // 点击图标
        creativeViews.add(iconView);

        // The same button and icon are registered both as click views and as creative views,
        // inside the button's parent. Flags are looked up by the callback object's title, while
        // reports use the bound ad's interaction type.
        ad.registerViewForInteraction((ViewGroup) actionButton.getParent(), clickViews, creativeViews, new TTNtObject.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNtObject adObject) {
                if (adObject != null) {
                    Log.d("AppGroupAdItemView", "广告---" + adObject.getTitle() + " 被点击");
                    // The first click for a title sets the flag and reports. Later clicks on any
                    // row showing that title are only logged.
                    if (!adStates.get(adObject.getTitle()).clicked) {
                        adStates.get(adObject.getTitle()).clicked = true;
                        AdReporter.clickTt(adGroupKey, "" + mapInteractionType(ad.getInteractionType()));
                    }
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNtObject adObject) {
                if (adObject != null) {
                    // A creative click on a type 4 ad rebinds a fresh download listener to this
                    // row's button.
                    if (ad.getInteractionType() == 4) {
                        bindDownloadButton(actionButton, ad);
                    }
                    Log.d("AppGroupAdItemView", "创意按钮---" + adObject.getTitle());
                    if (!adStates.get(adObject.getTitle()).clicked) {
                        adStates.get(adObject.getTitle()).clicked = true;
                        AdReporter.clickTt(adGroupKey, "" + mapInteractionType(ad.getInteractionType()));
                    }
                }
            }

            @Override
            public void onAdShow(TTNtObject adObject) {
                if (adObject != null) {
                    Log.d("AppGroupAdItemView", "广告 " + ad.getTitle() + " 展示");
                    // Each show of a type 4 ad points the download listener at this row's button
                    // again.
                    if (ad.getInteractionType() == 4) {
                        bindDownloadButton(actionButton, ad);
                    }
                    // The exposure report is gated by its own flag, separately from clicks.
                    if (!adStates.get(adObject.getTitle()).exposed) {
                        adStates.get(adObject.getTitle()).exposed = true;
                        AdReporter.showTt(adGroupKey, "" + mapInteractionType(ad.getInteractionType()));
                    }
                }
            }
        });

        // The interaction type decides the button. Type 4 gets the download Activity and listener,
        // types 2, 3 and 5 only show the button, and any other type hides it and logs.
        switch (ad.getInteractionType()) {
            case 4:
                if (context instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) context);
                }
                actionButton.setVisibility(View.VISIBLE);
                bindDownloadButton(actionButton, ad);
                break;
            case 2:
            case 3:
            case 5:
                actionButton.setVisibility(View.VISIBLE);
                break;
            default:
                actionButton.setVisibility(View.GONE);
                Log.d("AppGroupAdItemView", "交互类型异常");
        }
    }

    /**
     * Turns the ad's interaction type into the report value. Unmatched types return 0, so type 1
     * reports "0".
     */
    private int mapInteractionType(int type) {
        int interactionType = 0;
        switch (type) {
            case 2:
                interactionType = AdReporter.VALUE_SEVEN;
                break;
            case 3:
                interactionType = AdReporter.VALUE_EIGHT;
                break;
            case 5:
                interactionType = AdReporter.VALUE_NINE;
                break;
            case 4:
                interactionType = AdReporter.VALUE_SIX; // 下载
                break;
        }
        return interactionType;
    }

    private void bindDownloadButton(final DummyAppStateButton button, final TTVfObject ad) {
        // Each bind creates a listener for the current button. A state that already exists for
        // this title keeps its flags and takes the new listener.
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                button.setText("下载");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // A total of zero or below shows 0 instead of dividing by zero.
                if (totalBytes <= 0L) {
                    button.setProgress(0);
                } else {
                    // The arithmetic stays in long until the cast, so currBytes*100 cannot
                    // overflow an int. 50,000,000 of 200,000,000 bytes gives
                    // 5,000,000,000/200,000,000 = 25.
                    button.setProgress((int) (currBytes * 100 / totalBytes));
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (totalBytes <= 0L) {
                    button.setProgress(0);
                } else {
                    // This uses the same zero guard and long arithmetic as onDownloadActive.
                    button.setProgress((int) (currBytes * 100 / totalBytes));
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                button.setText("下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                button.setState("打开", 1);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                button.setState("安装", 3);
            }
        };
        ad.setDownloadListener(downloadListener);
        if (adStates.containsKey(ad.getTitle())) {
            adStates.get(ad.getTitle()).downloadListener = downloadListener;
        } else {
            adStates.put(ad.getTitle(), new AdItemState(downloadListener));
        }
    }

    private void bindNativeAd(final NativeUnifiedADData nativeAd) {
        // This uses the same destroyed-host check and Activity cast as bindVfAd.
        if (nativeAd.getIconUrl() != null && !Utils.isDestroy(((Activity) getContext()))) {
            IconLoader.loadIcon(context, iconView, nativeAd.getIconUrl(), null);
        }
        // The name comes from the wrapper's description, not from the ad object.
        nameView.setText(appInfo.description);
        // The initial label is set from the current app status before any status event arrives.
        setADButtonText(nativeAd);

        List<View> list = new ArrayList<>();
        list.add(actionButton);
        list.add(iconView);
        // The ad is bound to the adapter's shared container, with the button and icon as its
        // clickable views.
        nativeAd.bindAdToView(context, adContainer, null, list);
        nativeAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // This exposure report is not gated by a flag, so it is sent on every exposure
                // callback.
                AdReporter.showGdt(adGroupKey, "");
            }

            @Override
            public void onADClicked() {
                // The click report is gated by the title's clicked flag, as on the type 0 path.
                if (!adStates.get(nativeAd.getTitle()).clicked) {
                    adStates.get(nativeAd.getTitle()).clicked = true;
                    AdReporter.clickGdt(adGroupKey, "", "");
                }
            }

            @Override
            public void onADError(AdError adError) {

            }

            @Override
            public void onADStatusChanged() {
                // Each status change re-reads getAppStatus and relabels the button.
                setADButtonText(nativeAd);
            }
        });
        // put replaces any state already stored for this title, so rebinding the same ad resets
        // its clicked flag.
        adStates.put(nativeAd.getTitle(), new AdItemState());
    }

    private void setADButtonText(NativeUnifiedADData ad) {
        if (ad == null) {
            return;
        }
        // Each status value picks a label, and 4 shows ad.getProgress. Values not listed fall back
        // to the same label as 0.
        switch (ad.getAppStatus()) {
            case 0:
                actionButton.setText("下载");
                break;
            case 1:
                actionButton.setState("打开", 1);
                break;
            case 2:
                actionButton.setText("更新");
                break;
            case 4:
                actionButton.setProgress(ad.getProgress());
                break;
            case 8:
                actionButton.setState("安装", 3);
                break;
            case 16:
                actionButton.setText("重试");
                break;
            default:
                actionButton.setText("下载");
                break;
        }
    }

}
