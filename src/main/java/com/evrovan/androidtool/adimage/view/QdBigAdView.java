/*
 * Shows one large-picture ad. It inflates a layout, takes an AdAppEntry in bindAd and shows either
 * a download button or a "view" text button, then loads the ad image with Glide. A click anywhere
 * on the view is passed to whichever button is visible. The view button leads to onContentClick,
 * which hands a deep link or an H5 link to the AdClickListener. The reported and tracked flags
 * make impression and click pingbacks fire at most once per instance. bindAd must run before
 * reportImpression or any click handling, and pageSource must be set through the CleanScene
 * constructor first.
 */
package com.evrovan.androidtool.adimage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.adimage.AdActionInfo.AdActionKind;
import com.evrovan.androidtool.adimage.AdActionInfo.AdActionTarget;
import com.evrovan.androidtool.adimage.AdClickListener;
import com.evrovan.androidtool.adimage.AdConstants.AdNetwork;
import com.evrovan.androidtool.adimage.AdConstants.CleanScene;
import com.evrovan.androidtool.adimage.AdLoadManager;
import com.evrovan.androidtool.adimage.expressad.AdPingback;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.MultiStateButton;

import java.net.URLDecoder;

public class QdBigAdView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "QdBigAdView";

    TextView btnViewH5;
    ImageView imageView;
    MultiStateButton downloadButton;
    public TextView adTitle;

    AdClickListener adClickListener;
    AdAppEntry adEntry;

    private Paint paint;

    /**
     * Width is the screen width minus 20dp and height is the full screen height; subclasses read
     * it through getPrimaryImageSize.
     */
    private PointF primaryImageSize = new PointF();

    /**
     * Guards reportClick, while reported guards reportImpression; reported is public, so outside
     * code can read or reset it.
     */
    private boolean tracked;
    public boolean reported;

    /**
     * Only the CleanScene constructor sets this, so views built by the other three constructors
     * have a null scene.
     */
    private CleanScene pageSource;


    public QdBigAdView(Context context) {
        super(context);
        initView();
    }

    public QdBigAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QdBigAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public QdBigAdView(Context context, CleanScene pageSource) {
        super(context);
        this.pageSource = pageSource;
        initView();
    }

    /**
     * Each constructor calls this after super, so the layout is inflated before any field
     * assignment that follows it.
     */
    protected void initView() {
        inflate(getContext(), R.layout.report_ad_big_pic, this);
        imageView = (ImageView) findViewById(R.id.iv_ad_big_pic);
        adTitle = (TextView) findViewById(R.id.ad_txt);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        primaryImageSize.x = dm.widthPixels - Utils.dp2px(20.0F);
        primaryImageSize.y = ScreenUtil.getScreenHeight(getContext());

        downloadButton = (MultiStateButton) findViewById(R.id.btn_download);
        // The download button and the H5 button get the same label.
        downloadButton.setSpecialText("立即查看");
        btnViewH5 = (TextView) findViewById(R.id.btn_view_h5);
        btnViewH5.setText("立即查看");
        btnViewH5.setOnClickListener(this);

        // A tap on the whole view is forwarded to the visible button in onViewClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick();
            }
        });

        paint = new Paint();
        paint.setColor(Color.RED);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(50, BlurMaskFilter.Blur.SOLID);
        paint.setMaskFilter(blurMaskFilter);
        // A software layer is needed because BlurMaskFilter is not drawn under hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    protected PointF getPrimaryImageSize() {
        return primaryImageSize;
    }

    public void setOnAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    /**
     * Reads adEntry and pageSource, so bindAd and the CleanScene constructor must come first;
     * repeated calls after the first return at once.
     */
    public void reportImpression() {
        if (reported) {
            return;
        }
        reported = true;
        LogUtil.d("advertise_new", "哎呀，我出来了: " + decodeTitle(adEntry.title));
        AdLoadManager.trackImpressions(adEntry.impTrackUrls);
        AdPingback.logAdPresent(pageSource.getValue(), AdNetwork.QD.getValue(), adEntry.creativeId);
    }

    /**
     * A null title becomes empty, and a malformed escape such as a trailing "%" throws
     * IllegalArgumentException, so the raw title is kept. For example, "a%20b+c" decodes to "a b
     * c".
     */
    private static String decodeTitle(String title) {
        if (title == null) {
            return "";
        }
        try {
            return URLDecoder.decode(title);
        } catch (IllegalArgumentException e) {
            return title;
        }
    }

    // Reports only the first click on this view
    private void reportClick(int actionType, String creativeId) {
        // Later clicks are dropped with their action type, so whichever path fires first decides
        // the logged action kind.
        if (!tracked) {
            tracked = true;
            AdPingback.logAdClick(pageSource.getValue(), AdNetwork.QD.getValue(), actionType, creativeId);
        }
    }

    public void bindAd(AdAppEntry entry) {
        adEntry = entry;
        adTitle.setText(decodeTitle(entry.title));
        // This final copy is what the anonymous listeners below capture for ad.link.
        final AdAppEntry ad = entry;
        if (entry.isDownloadAd()) {
            LogUtil.d("advertise_new", "下载类广告");
            AppEntry appEntry = toAppEntry(ad);
            // Other scenes leave curPage unset, and a null pageSource throws NullPointerException
            // in this switch.
            switch (pageSource) {
                case clean_setup_other:
                    appEntry.curPage = "setup_other";
                    break;
                case clean_setup_rec:
                    appEntry.curPage = "setup_rec";
                    break;
                case clean_report:
                    appEntry.curPage = "clean_report";
                    break;
            }
            btnViewH5.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            // Pausing before the new bindEntry, and in the other branch too, keeps a reused view
            // from carrying on a previous ad's button state.
            downloadButton.pause();
            // onWaiting sends the click tracking URLs and logs a Download click, which shares the
            // tracked guard with the button listener below.
            downloadButton.bindEntry(appEntry, new MultiStateButton.ActionCallback() {
                @Override
                public void onWaiting() {
                    LogUtil.d("advertise_new", "下载按钮状态改变了: " + decodeTitle(adEntry.title));
                    Utils.onTrackSend(adEntry.clickTrackUrls);
                    reportClick(AdActionKind.Download.getValue(), String.valueOf(adEntry.creativeId));
                }
            });
            downloadButton.setButtonListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("advertise_new", "大图[下载类广告]单击---->");
                    reportClick(AdActionKind.Download.getValue(), String.valueOf(adEntry.creativeId));
                    if (adClickListener != null) {
                        adClickListener.onAdClick(ad.link, AdActionTarget.Big, AdActionKind.Download);
                    }
                }
            });
        } else {
            LogUtil.d("advertise_new", "非下载类广告");
            btnViewH5.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            btnViewH5.setText("立即查看");
            downloadButton.pause();
            // This is registered again on every bind, as initView did, so the H5 button always
            // routes to onContentClick.
            btnViewH5.setOnClickListener(this);
        }

        // The second image is preferred when present, otherwise the first. Three images give
        // imgs[1] and one gives imgs[0]. An empty or null list leaves url null, which is still
        // passed to Glide.
        String url = null;
        try {
            url = entry.imgs.get(0).url;
        } catch (Exception e) {
        }
        try {
            if (entry.imgs.size() >= 2) {
                url = entry.imgs.get(1).url;
            }
        } catch (Exception e) {
        }

        try {
            // Errors from Glide, such as one raised for a destroyed activity context, are
            // swallowed, so the image just stays empty.
            Glide.with(getContext()).load(url).into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * With no listener nothing happens, not even click tracking. A deep link is used only when the
     * server setting is 1, appInfo exists and its intent resolves; otherwise the H5 link is
     * opened.
     */
    protected void onContentClick() {
        if (adClickListener != null) {
            Utils.onTrackSend(adEntry.clickTrackUrls);
            if (1 == ServerConfig.getQdDeeplink(getContext()) && adEntry.appInfo != null) {
                Intent i = adEntry.appInfo.getDeepLinkIntent();
                if (i != null && AppUtil.isIntentAvailable(getContext(), i)) {
                    openDeepLink();
                    return;
                }
            }
            openH5();
        }
    }

    private void openDeepLink() {
        adClickListener.onAdClick(adEntry.appInfo.deepLink, AdActionTarget.Big, AdActionKind.DeepLink);
        reportClick(AdActionKind.DeepLink.getValue(), String.valueOf(adEntry.creativeId));
    }

    private void openH5() {
        adClickListener.onAdClick(adEntry.link, AdActionTarget.Big, AdActionKind.H5);
        reportClick(AdActionKind.H5.getValue(), String.valueOf(adEntry.creativeId));
    }

    /**
     * Builds the entry the download button works with. versioncode is fixed at 1 and name is
     * empty, and icon, package and size stay unset when appInfo is null.
     */
    private AppEntry toAppEntry(AdAppEntry adEntry) {
        AppEntry appEntry = new AppEntry();
        appEntry.appid = String.valueOf(adEntry.creativeId);
        appEntry.description = adEntry.getSummary();
        appEntry.downloadurl = adEntry.link;
        appEntry.name = "";
        if (adEntry.appInfo != null) {
            appEntry.icon = adEntry.appInfo.icon;
            appEntry.packagename = adEntry.appInfo.pkgName;
            appEntry.size = String.valueOf(adEntry.appInfo.size);
        }
        appEntry.versioncode = 1;
        return appEntry;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_view_h5) {
            onContentClick();
        }
    }

    /**
     * Clicks before bindAd are ignored because adEntry is still null.
     */
    protected void onViewClick() {
        if (adEntry != null) {
            if (!adEntry.isDownloadAd()) {
                btnViewH5.performClick();
            } else {
                downloadButton.performTextClick();
            }
        }
    }
}
