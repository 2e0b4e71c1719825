/*
 * Shows the result screen after a cache or package cleanup: a header view that summarises the
 * cleaned sizes sits above a ListView of recommended apps and bid ad cards, with separate
 * containers for image ads from the QD, TT and GDT sources. onCreate reads the intent extras to
 * choose the header, then starts three independent loads: the recommend list (answered in
 * onResponse), the bid ad list (requestBiddingAd) and the image ads (AdLoadManager). Each load
 * fills the shared adapter or its containers when it returns. The adapter's bidding callback,
 * scroll events and idle-scroll reports collect which apps and ads were shown, and onStop and
 * onDestroy send those collections as pingback events. EventBus events redraw the list on package
 * changes, track the video ad position for auto-play, or leave the screen.
 */
package com.evrovan.androidtool.clean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.account.AccountInfo;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.account.CoinRequest;
import com.evrovan.androidtool.account.CoinResponse;
import com.evrovan.androidtool.activity.SetupRecommActivity;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.adimage.AdCallback;
import com.evrovan.androidtool.adimage.AdClickListener;
import com.evrovan.androidtool.adimage.AdConstants;
import com.evrovan.androidtool.adimage.AdActionInfo;
import com.evrovan.androidtool.adimage.AdLoadManager;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.adimage.view.QdBigAdView;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.device.AdminManager;
import com.evrovan.androidtool.event.DeviceActivateEvent;
import com.evrovan.androidtool.event.FinishActivityEvent;
import com.evrovan.androidtool.event.NewDownloadEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.event.VideoPosEvent;
import com.evrovan.androidtool.model.AdEntity;
import com.evrovan.androidtool.model.AdListResponse;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.shortcut.GameBoxPrefs;
import com.evrovan.androidtool.shortcut.ShortcutChecker;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppEntryReporter;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.AutoPlayChecker;
import com.evrovan.androidtool.video.HVideoPlayer;
import com.evrovan.androidtool.video.HVideoPlayerNative;
import com.evrovan.androidtool.view.CleanFinishedView;
import com.evrovan.androidtool.view.CleanReportView;
import com.evrovan.androidtool.view.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click, scroll, ad-click and Volley listener, so request() passes this
 * twice and the recommend list's success and failure land directly in onResponse and
 * onErrorResponse below.
 */
public class CleanReportActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener ,
        AdClickListener, Response.ErrorListener, Response.Listener<RecommendListResponse> {

    /**
     * Intent extra keys read in onCreate. A REPORT_TYPE of 0 selects the cache report; any other
     * value selects the package report, which retitles the screen.
     */
    public static final String EXTRA_REPORT_TYPE = "REPORT_TYPE";
    /**
     * Total bytes cleaned, passed to the header's setData for both report types. It defaults to 0
     * when the extra is absent.
     */
    public static final String EXTRA_CLEANED_TOTAL_SIZE = "CLEAN_SIZE";
    /**
     * Process size, read only when the report type is 0 and an inner source is given; it becomes
     * the third setData argument.
     */
    public static final String EXTRA_PROCESS_SIZE = "PROCESS_SIZE";
    /**
     * Caps the plain bid ads kept in requestBiddingAd at 4. handleAllAdType also compares the ad
     * source queue size against this value minus 1, 2 and 3 to choose a container layout for
     * three, two or one sources.
     */
    public static final int AD_NUM_LIMITE = 4;

    private ListView mRecommendsLv;
    private RecommendAdapter mAdapter;

    private LoadingView mLoadingView;

    /**
     * Set from the EXTRA_IS_TASK extra. initTaskDialog tries to award the speed-up coins only when
     * this is true.
     */
    private boolean isTask;

    /**
     * Sent as the iv query parameter of the recommend list request.
     */
    private static final int API_VERSION = 40;

    private ReportHeaderView mHeaderView;
    /**
     * 0 for the cache report and anything else for the package report. The finish button opens the
     * app manage tab only when this is exactly 1.
     */
    private int mReportType = 0;
    /**
     * The from_inner extra, read only for report type 0; -1 means no inner source. Values 1 to 5
     * and 10 make the close button, back key and finish button return to the home page and tag the
     * pingback with that number as type.
     */
    private int mIntentFlag = -1;

    private Button mFinish;
    private ImageButton mCloseBtn;

    private long mProcessSize = 0;
    private long mCleanedAllSize = 0;

    /**
     * Maps each bid ad tracking URL to the id of the first item that reported it. The adapter
     * callback fills it for negative positions, and onStop and onDestroy flush it as pingbacks.
     */
    private HashMap<String, String> mBiddingADCounting = new HashMap<>();
    /**
     * Same idea for app cards (position 0 or more), keeping both the app id and its list position,
     * which is sent as pos.
     */
    private HashMap<String, Pair<String,Integer>> mBiddingCardCounting = new HashMap<>();
    /**
     * Every id the adapter reported through the bidding callback; joined with ';' into the appids
     * pingback.
     */
    private HashSet<String> mAllAppCounting = new HashSet<>();
    /**
     * Main-looper handler, shared with the adapter. refreshData posts through it so
     * notifyDataSetChanged runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * From the from_voice_assistant extra. When true, the finish button just triggers the close
     * button's path.
     */
    private boolean isFromVoiceAssistant = false;

    /**
     * Number of QD views added by handleRequestData. onScroll loops over this many entries of
     * mQdBigAdViewList.
     */
    private int qidianAdCount = 0;
    //List of all qd ad views.
    private List<QdBigAdView> mQdBigAdViewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_report, true);

        Intent intent = getIntent();

        // The header and its sizes are chosen only from a non-null intent; every extra defaults
        // when missing.
        if (null != intent) {
            mReportType = intent.getIntExtra(EXTRA_REPORT_TYPE, 0);
            mCleanedAllSize = intent.getLongExtra(EXTRA_CLEANED_TOTAL_SIZE, 0);
            isTask = intent.getBooleanExtra("EXTRA_IS_TASK", false);
            isFromVoiceAssistant = intent.getBooleanExtra("from_voice_assistant", false);
            // 报告类型0意味着从清理缓存来
            if (mReportType == 0) {
                mIntentFlag = intent.getIntExtra("from_inner", -1);
                mProcessSize = intent.getLongExtra(EXTRA_PROCESS_SIZE, 0);
                // Without a from_inner extra, the finished view is used and gets no data. Any
                // inner source gets the report view with type 0, the cleaned size and the process
                // size.
                if (mIntentFlag == -1) {
                    mHeaderView = new CleanFinishedView(this);
                } else {
                    mHeaderView = new CleanReportView(this);
                    mHeaderView.setData(0, mCleanedAllSize, mProcessSize);
                }
            } else {
                ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.apk_manage));
                mHeaderView = new CleanReportView(this);
                mHeaderView.setData(1, mCleanedAllSize, 0);
            }
        }
        initTaskDialog();

        // Must come after mHeaderView is created above, because it installs the device admin entry
        // on that header.
        initLockHeader();

        getStatusBarManager().setStatusBarColor(getResources().getColor(R.color.color_blue));

        mFinish = (Button)findViewById(R.id.clean_report_finish);
        mCloseBtn = (ImageButton) findViewById(R.id.btn_close);
        mFinish.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);

        mRecommendsLv = (ListView)findViewById(R.id.lv_recommend);
        // The header goes in before setAdapter, as older platform versions require. It then takes
        // list position 0, which is why reportCurrentItems subtracts getHeaderViewsCount.
        mRecommendsLv.addHeaderView((ViewGroup)mHeaderView);
        // The adapter reports each shown item with its id, tracking URLs and position. Every id
        // goes into mAllAppCounting. Each URL is recorded once and the first reporter wins: in the
        // card map when pos is 0 or more, in the bid ad map when it is negative. For example, id A
        // with u1,u2 at pos 2 stores u1->(A,2) and u2->(A,2); a later B reporting u1 changes
        // nothing.
        mAdapter = new RecommendAdapter(this, mHandler, new RecommendAdapter.BiddingCallback() {
            @Override
            public void onBidding(String id, String[] tkDownloadList, int pos) {
                mAllAppCounting.add(id);
                if(null != tkDownloadList && tkDownloadList.length > 0) {
                    if(pos >= 0) {  //应用卡
                        for(String tkDownloadUrl : tkDownloadList) {
                            if(!mBiddingCardCounting.containsKey(tkDownloadUrl)) {
                                mBiddingCardCounting.put(tkDownloadUrl, new Pair<>(id,pos));
                            }
                        }
                    } else {
                        for(String tkDownloadUrl : tkDownloadList) {
                            if(!mBiddingADCounting.containsKey(tkDownloadUrl)) {
                                mBiddingADCounting.put(tkDownloadUrl,id);
                            }
                        }
                    }
                }
            }
        });

        mRecommendsLv.setAdapter(mAdapter);
        mRecommendsLv.setOnScrollListener(this);

        mLoadingView = (LoadingView)findViewById(R.id.loading_view);
        mLoadingView.setBackgroundColor(Color.WHITE);
        mLoadingView.setReloadDataListener(this);

        // The loading view covers the list until onResponse hides it or onErrorResponse shows an
        // error. Its reload action calls onReloadData, because this activity is set as its
        // listener.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoading();
        // The recommend list and the bid ads are requested together and each calls
        // mAdapter.addItems independently when its answer arrives.
        request();
        requestBiddingAd();

        // Registers both the activity and the header with EventBus, checking first so a repeated
        // register is avoided. onDestroy removes both registrations.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!EventBus.getDefault().isRegistered(mHeaderView)) {
            EventBus.getDefault().register(mHeaderView);
        }

        PingbackSender.sendEvent("clean_report_show");

        // 弹出通知栏权限的提示
        NotificationPermissionUtil.showNotificationPermission(this, 2);

        // A flag of 10 also logs a weather notification click with type 6.
        if(mIntentFlag == 10) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "6");
            PingbackSender.sendEvent("weather_notification_click", map);
        }

        // init image ad manager
        reportAdManager = new AdLoadManager(this,AdConstants.CleanScene.clean_report);

        // Must run before requestImageAd, because it assigns the TT, GDT and QD containers that
        // the load callbacks fill, and hands TT and GDT to the manager.
        handleAllAdType();

        requestImageAd();
    }

    private void requestImageAd() {
        // The QD list reaches handleRequestData through runOnUiThread, since that method creates
        // and adds views. Errors and failures are only logged, so the containers stay as
        // handleAllAdType left them.
        reportAdManager.loadAds(AdConstants.CleanScene.clean_report, new AdCallback() {

            @Override
            public void onListLoaded(final List<AdAppEntry> list) {
                LogUtil.d("advertise_new", "请求奇点广告: 成功" + list.size());

                CleanReportActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestData(list);
                    }
                });
            }

            @Override
            public void onError(AdError2 adError, int code) {
                // 请求错误回调
                LogUtil.d("advertise_new", "请求广告: 错误" + adError.getMessage());
            }

            @Override
            public void onFailure(String failMsg, int code) {
                // 请求失败回调
                LogUtil.d("advertise_new", "请求广告: 失败" +failMsg);
            }

            // The TT card replaces any earlier content of its container. Nothing is shown when
            // handleAllAdType left ttContainer null, for example when the queue has no TT source.
            @Override
            public void onBigCardView(View view) {
                LogUtil.d("advertise_new", "请求 穿山甲 广告: 成功");

                if (ttContainer != null) {
                    ttContainer.removeAllViews();
                    ttContainer.addView(view);
                    ttContainer.setVisibility(View.VISIBLE);
                }

            }

            // For GDT only the visibility changes here; the view argument is not added. The
            // container itself was given to the manager through setBottomContainer.
            @Override
            public void onGdtCardView(View view) {
                LogUtil.d("advertise_new", "请求 广点通 广告: 成功");
                if (gdtContainer != null) {
                    gdtContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private AdLoadManager reportAdManager;

    /**
     * Reset at the start of handleRequestData and set true once the QD views are added; only this
     * class writes it.
     */
    private boolean bigCardShowed = false;
    /**
     * For each QD entry, appends an 8dp divider strip and a QdBigAdView to qdContainer. This
     * activity is registered as the click listener, and each view is kept in mQdBigAdViewList so
     * onScroll can ask it to report impressions. All views get 10dp side margins; only the first
     * gets a 3dp top margin. A null list returns at once, while an empty list still reveals the
     * bottom divider.
     */
    private void handleRequestData(final List<AdAppEntry> list) {

        LogUtil.d("advertise_new", "  handleRequestData ");

        bigCardShowed = false;
        if (list == null) {
            return;
        }

        int count = 0;
        for(int i=0; i<list.size(); i++){

            // count advances in step with i, so entries are taken in list order.
            final AdAppEntry entry = list.get(count);
            count++;

            int marginLeft = getPixelDimen(10);
            int marginTop = getPixelDimen(0);

            ImageView mImageView = new ImageView(this);
            mImageView.setBackgroundResource(R.color.color_divider_ad);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(8));
            layoutParams.setMargins(0, 0, 0, 0);
            mImageView.setLayoutParams(layoutParams);
            qdContainer.addView(mImageView);

            QdBigAdView view = new QdBigAdView(this, AdConstants.CleanScene.clean_report);
            view.setTag("big_qd");
            view.setOnAdClickListener(this);
            view.bindAd(entry);
            qidianAdCount++;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i == 0){
                marginTop = getPixelDimen(3);
            }
            lp.setMargins(marginLeft, marginTop, marginLeft, 0);
            view.setLayoutParams(lp);

            qdContainer.setVisibility(View.VISIBLE);
            qdContainer.addView(view);
            mQdBigAdViewList.add(view);
        }

        LogUtil.d("advertise_new", "  qdContainer.setVisibility(View.VISIBLE); called in activity ");
        bigCardShowed = true;
        findViewById(R.id.divider_bottom).setVisibility(View.VISIBLE);
    }

    /**
     * Converts dp to whole pixels using the display density, truncating any fraction. At density
     * 3.0, 10dp gives 30 px and 3dp gives 9 px.
     */
    private int getPixelDimen(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // 判断是否是为了领金币
    private void initTaskDialog() {
        if (!isTask) {
            return;
        }
        // An award needs a logged-in user, an unfinished task and a positive cached coin amount.
        // With user info, the server is asked through CoinRequest and AccountLoginListener
        // completes the task on reply. Without user info, the coins are added locally, the task is
        // marked done and the toast shows at once.
        if (AccountManager.INSTANCE.isLoggedIn() && !AccountManager.INSTANCE.isTaskDone()) {
            int num = DataCacheHelper.getInstance().getPcSpeedUpCoins();
            if (num > 0) {
                AccountInfo info = AccountManager.INSTANCE.getUser();
                if (info != null) {
                    String url = CoinRequest.buildUrl(2, num, null,
                            PBManager.getInstance().mAndroidId);
                    CoinRequest request = new CoinRequest(url, new AccountLoginListener(this),
                            new NoOpErrorListener(), info.sgid);
                    request.setParams(num, info.userId, info.loginType, null, CoinRequest.CoinRequestType.speed_up);
                    NetworkRequest.getRequestQueue().add(request);
                } else {
                    AccountManager.INSTANCE.addCoins(num, CoinRequest.CoinRequestType.speed_up);
                    AccountManager.INSTANCE.markTaskDone();
                    showTaskFinishDialog(num);
                }
            }
        }
    }

    /**
     * Shows a short toast with the coin count rather than a dialog.
     */
    private void showTaskFinishDialog(int num) {
        Utils.showToast(this, "手机加速任务已完成" + " +" + num + "金币", Toast.LENGTH_SHORT);
    }

    /**
     * Fetches the recommend list with iv=40. Success goes to onResponse and failure to
     * onErrorResponse, both on this activity.
     */
    public void request() {
        Map<String, String> params = new HashMap<>();
        params.put("iv", String.valueOf(API_VERSION));
        NetworkRequest.get(Utils.getUrl(AppConstants.recommendUrl, params), RecommendListResponse.class, this, this, false);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        mLoadingView.setError(getResources().getString(R.string.m_main_error));
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(RecommendListResponse response) {
        if(response != null) {
            mLoadingView.setVisibility(View.GONE);
            if (response.items != null) {
                int count = response.items.size();
                if (count > 0) {
                    StringBuilder sb = new StringBuilder();
                    List<AppEntry> entries = new ArrayList<>();
                    List<RecommendListResponse.RecommendItem> finalItems = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        if (!LocalPackageManager.getInstance().isInstalled(response.items.get(i).packageName)) {
                            finalItems.add(response.items.get(i));
                            entries.add(response.items.get(i).toAppEntry());
                            sb.append(response.items.get(i).packageName);
                            if (i != count - 1) {
                                sb.append('_');
                            }
                        }
                    }
                    if (finalItems.size() > 0) {
                        YybRequests.reportUninstalledApps(entries, AppConstants.recommendUrl);
                        // The layout listener is installed only when the adapter was empty, so the
                        // first data leads to one visibility report after the list lays out.
                        boolean firstData = mAdapter.getCount() <= 0;
                        if (firstData) {
                            initOnLayoutListener();
                        }
                        mAdapter.addItems(finalItems, false);
                    }
                }
            } else {
                mLoadingView.setError(R.string.server_error);
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a one-shot layout listener that removes itself on the first layout change and reports
     * the items now on screen. If a video ad position is known, it auto-plays when that position
     * is within the visible range and stops playback otherwise.
     */
    private void initOnLayoutListener(){
        mRecommendsLv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mRecommendsLv.removeOnLayoutChangeListener(this);
                reportCurrentItems(mRecommendsLv);
                if (mAdVideoPos != -1) {
                    if ( mRecommendsLv.getFirstVisiblePosition() <= mAdVideoPos && mRecommendsLv.getLastVisiblePosition() >= mAdVideoPos) {
                        autoPlayVideo(mRecommendsLv);
                    } else {
                        HVideoPlayer.stop();
                    }
                }
            }
        });
    }

    //清理完成精准投放
    public void requestBiddingAd() {

        // Returns without any request when the server config turns off bid ads on the clean
        // screen.
        if(!ServerConfig.checkBidAdClearConfig(this)){
            return;
        }

        // Failures go to NoOpErrorListener, so on error the list simply gets no bid items and no
        // message is shown.
        NetworkRequest.get(AppConstants.cleanRecBidUrl, AdListResponse.class, new Response.Listener<AdListResponse>() {

            @Override
            public void onResponse(AdListResponse response) {

                if(response == null) {
                    return;
                }
                // Keeps at most 3 app cards whose package is named and not installed. Each kept
                // card is converted to an app entry and tagged .first, .second or .third in the
                // order kept, so skipped cards leave no gaps in the tags.
                List<AdListResponse.AdCardItem> adCardItemList = new ArrayList<>();
                if(response.cards != null && response.cards.size() > 0) {
                    List<AdListResponse.AdCardItem> tempAdCardItemList = response.cards;
                    AdListResponse.AdCardItem adCardItem = null;
                    for(int index = 0; index < tempAdCardItemList.size() && adCardItemList.size() < 3; index++) {
                        adCardItem  = tempAdCardItemList.get(index);
                        if(null != adCardItem && null != adCardItem.appInfo
                                && !TextUtils.isEmpty(adCardItem.appInfo.packageName)
                                && !LocalPackageManager.getInstance().isInstalled(adCardItem.appInfo.packageName)) {
                            adCardItem.toUpdateAppEntry();
                            if(0 == adCardItemList.size()) {
                                adCardItem.setPositionSuffix(".first");
                            } else if(1 == adCardItemList.size()) {
                                adCardItem.setPositionSuffix(".second");
                            } else if(2 == adCardItemList.size()) {
                                adCardItem.setPositionSuffix(".third");
                            }

                            adCardItemList.add(adCardItem);
                        }
                    }
                }

                // Keeps up to AD_NUM_LIMITE plain ads. Installed packages are skipped, as is any
                // package equal to a kept card's package, so a card and an ad never show the same
                // named app. An ad with no package name skips these checks and is added as it is.
                List<AdEntity> adEntityList = new ArrayList<>();
                if(response.adList != null && response.adList.size() > 0) {
                    List<AdEntity> tempAdEntityList = response.adList;
                    AdEntity adItem = null;
                    String packageName = "";
                    // The loop stops when 4 ads are kept; the != test is enough because the list
                    // grows by one at a time.
                    for(int index = 0; index < tempAdEntityList.size() && adEntityList.size() != AD_NUM_LIMITE; index++) {
                        adItem = tempAdEntityList.get(index);
                        packageName = "";
                        if(null != adItem && null != adItem.appInfo && !TextUtils.isEmpty(adItem.appInfo.packageName)) {
                            packageName = adItem.appInfo.packageName;
                        }

                        if(!TextUtils.isEmpty(packageName)) {
                            if(LocalPackageManager.getInstance().isInstalled(packageName)){
                                continue;
                            }
                            if (adCardItemList.size() > 0) {
                                AdListResponse.AdCardItem firstBiddingItem = adCardItemList.get(0);
                                String firstPackageName = "";
                                if(null != firstBiddingItem && null != firstBiddingItem.appInfo && !TextUtils.isEmpty(firstBiddingItem.appInfo.packageName)) {
                                    firstPackageName = firstBiddingItem.appInfo.packageName;
                                }

                                if(TextUtils.equals(packageName, firstPackageName)) {
                                    continue;
                                }
                            }

                            if (adCardItemList.size() > 1) {
                                AdListResponse.AdCardItem secondBiddingItem = adCardItemList.get(1);
                                String secondPackageName = "";
                                if(null != secondBiddingItem && null != secondBiddingItem.appInfo && !TextUtils.isEmpty(secondBiddingItem.appInfo.packageName)) {
                                    secondPackageName = secondBiddingItem.appInfo.packageName;
                                }

                                if(TextUtils.equals(packageName, secondPackageName)) {
                                    continue;
                                }
                            }

                            if (adCardItemList.size() > 2) {
                                AdListResponse.AdCardItem thirdBiddingItem = adCardItemList.get(2);
                                String thirdPackageName = "";
                                if(null != thirdBiddingItem && null != thirdBiddingItem.appInfo && !TextUtils.isEmpty(thirdBiddingItem.appInfo.packageName)) {
                                    thirdPackageName = thirdBiddingItem.appInfo.packageName;
                                }

                                if(TextUtils.equals(packageName, thirdPackageName)) {
                                    continue;
                                }
                            }
                        }
                        if(adItem != null){
                            adItem.toUpdateAppEntry();
                        }
                        adEntityList.add(adItem);
                    }
                }

                // Cards are merged into the ads. The first card goes to index 0. The second goes
                // after one, two or three entries, depending on the size. The third goes to the
                // end. With cards C1,C2,C3 and ads A1..A4 the result is C1,A1,A2,C2,A3,A4,C3. With
                // cards C1,C2 and only A1 it is C1,A1,C2.
                if(adCardItemList.size() > 0) {
                    adEntityList.add(0, adCardItemList.get(0));
                }

                if(adCardItemList.size() > 1) {
                    if(1 == adEntityList.size()) {
                        adEntityList.add(1, adCardItemList.get(1));
                    } else if(2 == adEntityList.size()) {
                        adEntityList.add(2, adCardItemList.get(1));
                    } else if(adEntityList.size() >= 3) {
                        adEntityList.add(3, adCardItemList.get(1));
                    }
                }
                if(adCardItemList.size() > 2) {
                    adEntityList.add(adCardItemList.get(2));
                }
                // Before the merged items are added with the true flag, every position in
                // visibleList is shifted by their count. A fresh one-shot layout listener then
                // reports what shows after the list lays out again.
                if(adEntityList.size() > 0) {
                    initOnLayoutListener();
                    addVisibleSize(adEntityList.size());
                    mAdapter.addItems(adEntityList, true);
                }
            }

        }, new NoOpErrorListener(), false);
    }

    /**
     * List positions, excluding the header, of items reported at the last idle report.
     * reportCurrentItems passes it to AppEntryReporter.filterNew and then replaces it.
     */
    List<Integer> visibleList = new ArrayList<>();
    /**
     * Adds size to every stored position. For example, [0,1,2] with size 3 becomes [3,4,5].
     */
    private void addVisibleSize(int size){
        for(int i=0;i<visibleList.size();i++){
            visibleList.set(i,visibleList.get(i)+size);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_close){
            if (mIntentFlag == 1 || mIntentFlag == 2 || mIntentFlag == 3 || mIntentFlag == 4 || mIntentFlag == 10 || mIntentFlag == 5) {
                finish();
                MobileTools.backToMarketHomePage("CleanCache");
                Map<String, String> map = new HashMap<>();
                map.put("button", "back");
                if (mIntentFlag == 1) {
                    map.put("type", "1");
                } else if (mIntentFlag == 2) {
                    map.put("type", "2");
                } else if (mIntentFlag == 3) {
                    map.put("type", "3");
                } else if (mIntentFlag == 4) {
                    map.put("type", "4");
                } else if(mIntentFlag == 5) {
                    map.put("type", "5");
                }else if (mIntentFlag == 10) {
                    map.put("type", "10");
                } else if (mIntentFlag == 11) {
                    map.put("type", "11");
                }
                PingbackSender.sendEvent("enter_main_from_clean_report", map);
            } else {
                // 关闭当前Activity
                finish();
            }

        }else if(id == R.id.clean_report_finish){
            if (isFromVoiceAssistant) {
                // performClick runs the close branch above, so the report_finish pingback is not
                // sent.
                mCloseBtn.performClick();
                return;
            }
            // The package report returns here, before any finish pingback is sent.
            if (mReportType == 1) {
                finish();
                Intent intent = new Intent(this, SliderTabPagerActivity.class);
                intent.putExtra("goto_manage", 1223);
                intent.putExtra("from", "apk_manager");
                this.startActivity(intent);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("button", "report_finish");
            PingbackSender.sendEvent("clean_related_button_click", map);
            if (mIntentFlag == 1 || mIntentFlag == 2 || mIntentFlag == 3 || mIntentFlag == 4 || mIntentFlag == 10 || mIntentFlag == 5) {
                if (mIntentFlag == 1) {
                    map.put("type", "1");
                } else if (mIntentFlag == 2) {
                    map.put("type", "2");
                } else if (mIntentFlag == 3) {
                    map.put("type", "3");
                } else if (mIntentFlag == 4) {
                    map.put("type", "4");
                } else if(mIntentFlag == 5) {
                    map.put("type", "5");
                }else if (mIntentFlag == 10) {
                    map.put("type", "10");
                } else if (mIntentFlag == 11) {
                    map.put("type", "11");
                }
                PingbackSender.sendEvent("enter_main_from_clean_report", map);
            }
            MobileTools.backToMarketHomePage("CleanReport");
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("from", "");
            }
            finish();

        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mIntentFlag == 1 || mIntentFlag == 2 || mIntentFlag == 3 || mIntentFlag == 4 || mIntentFlag == 10 || mIntentFlag == 5) {
                MobileTools.backToMarketHomePage("CleanCache");
                finish();
                Map<String, String> map = new HashMap<>();
                map.put("button", "back_physical");
                if (mIntentFlag == 1) {
                    map.put("type", "1");
                } else if (mIntentFlag == 2) {
                    map.put("type", "2");
                } else if (mIntentFlag == 3) {
                    map.put("type", "3");
                } else if (mIntentFlag == 4) {
                    map.put("type", "4");
                } else if(mIntentFlag == 5) {
                    map.put("type", "5");
                }else if (mIntentFlag == 10) {
                    map.put("type", "10");
                }
                PingbackSender.sendEvent("enter_main_from_clean_report", map);
            } else {
                // 关闭当前Activity
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdVideoPos = -1;
        if(mBiddingADCounting.size() > 0) {
            Map<String,String> map = new HashMap<>();
            map.put("showednum", "" + mBiddingADCounting.size());
            PingbackSender.sendEvent("clean_report_bidding_ad_showed",map);
        }
        if(mAllAppCounting.size() > 0) {
            Iterator<String> it = mAllAppCounting.iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                sb.append(it.next());
                sb.append(";");
            }
            Map<String,String> map = new HashMap<>();
            map.put("appids", sb.toString());
            PingbackSender.sendEvent("clean_report_app_showed",map);
        }
        if(mBiddingADCounting.size() > 0) {
            Map<String, String> map = new HashMap<>();
            Set<String> keySet = mBiddingADCounting.keySet();
            String value = "";
            for(String key: keySet) {
                value = mBiddingADCounting.get(key);
                // Each tracking URL is passed to PingbackSender.addAdId before its own event,
                // which carries the app id.
                PingbackSender.addAdId(key);
                map.put("appid",value);
                PingbackSender.sendEvent("clean_report_bidding_ad_showed_id", map);
                map.clear();
            }
        }
        if(mBiddingCardCounting.size() > 0) {
            Map<String, String> map = new HashMap<>();
            Set<String> keySet = mBiddingCardCounting.keySet();
            Pair<String,Integer> value = null;
            for(String key: keySet) {
                value = mBiddingCardCounting.get(key);
                String appid = value.first;
                PingbackSender.addAdId(key);
                map.put("appid",appid);
                map.put("pos",value.second.toString());
                PingbackSender.sendEvent("clean_report_bidding_card_showed_id", map);
                map.clear();
            }
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if(EventBus.getDefault().isRegistered(mHeaderView)) {
            EventBus.getDefault().unregister(mHeaderView);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();

        if(mBiddingADCounting.size() > 0) {
            Map<String,String> map = new HashMap<>();
            map.put("showednum", "" + mBiddingADCounting.size());
            PingbackSender.sendEvent("clean_report_bidding_ad_showed",map);
        }
        if(mAllAppCounting.size() > 0) {
            Iterator<String> it = mAllAppCounting.iterator();
            StringBuilder sb = new StringBuilder();
            while (it.hasNext()) {
                sb.append(it.next());
                sb.append(";");
            }
            Map<String,String> map = new HashMap<>();
            map.put("appids", sb.toString());
            PingbackSender.sendEvent("clean_report_app_showed",map);
        }
        if(mBiddingADCounting.size() > 0) {
            Map<String, String> map = new HashMap<>();
            Set<String> keySet = mBiddingADCounting.keySet();
            String value = "";
            for(String key: keySet) {
                value = mBiddingADCounting.get(key);
                PingbackSender.addAdId(key);
                map.put("appid",value);
                PingbackSender.sendEvent("clean_report_bidding_ad_showed_id", map);
                map.clear();
            }
        }
        if(mBiddingCardCounting.size() > 0) {
            Map<String, String> map = new HashMap<>();
            Set<String> keySet = mBiddingCardCounting.keySet();
            Pair<String,Integer> value = null;
            for(String key: keySet) {
                value = mBiddingCardCounting.get(key);
                String appid = value.first;
                PingbackSender.addAdId(key);
                map.put("appid",appid);
                map.put("pos",value.second.toString());
                PingbackSender.sendEvent("clean_report_bidding_card_showed_id", map);
                map.clear();
            }
        }
        mBiddingADCounting.clear();
        mBiddingCardCounting.clear();
        mAllAppCounting.clear();
    }

    /**
     * Redraws the list through a post on the main handler; package add, package remove and new
     * download events all use this.
     */
    private void refreshData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Updated by onScroll. autoPlayVideo walks visibleCount children, and onResume uses both
     * values to check whether the video position is on screen.
     */
    int firstVisible, visibleCount;
    /**
     * Works only when AutoPlayChecker allows it. Scans the visible children for a poster_video
     * view. The first one fully shown vertically (local rect top 0 and bottom equal to its height)
     * is started if its playState is 0, 5 or 6, and the scan ends. For example, a 300px player
     * with bottom 300 qualifies, while bottom 250 moves on. With no fully visible video, playback
     * stops. Exceptions are caught and ignored.
     */
    void autoPlayVideo( AbsListView list) {
        try{
            if (AutoPlayChecker.canAutoPlay(this)) {
                for (int i = 0; i < visibleCount; i++) {
                    if (list != null && list.getChildAt(i) != null && list.getChildAt(i).findViewById(R.id.poster_video) != null) {
                        HVideoPlayerNative vd = (HVideoPlayerNative) list.getChildAt(i).findViewById(R.id.poster_video);
                        Rect rect = new Rect();
                        vd.getLocalVisibleRect(rect);
                        int h = vd.getHeight();
                        if (rect.top == 0 && rect.bottom == h) {
                            if(vd.playState == 0
                                    || vd.playState == 5
                                    || vd.playState == 6)
                                vd.startPlay();
                            return;
                        }
                    }
                }
                // 没有完全可见的视频时停止播放
                HVideoPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Package and download events only redraw the list, through refreshData.
     */
    public void onEventMainThread(PackageAddEvent event){
        refreshData();
    }

    public void onEventMainThread(NewDownloadEvent event){
        refreshData();
    }

    public void onEventMainThread(PackageRemoveEvent event){
        refreshData();
    }

    /**
     * Logs the to_recommend button, then sends enter_main_from_clean_report for every source. The
     * map was cleared, so that event carries a type only for flags 1-5 and 10. Finally returns
     * home and finishes.
     */
    public void onEventMainThread(FinishActivityEvent event){
        Map<String, String> map = new HashMap<>();
        map.put("button", "to_recommend");
        PingbackSender.sendEvent("clean_related_button_click", map);
        map.clear();
        if (mIntentFlag == 1 || mIntentFlag == 2 || mIntentFlag == 3 || mIntentFlag == 4 || mIntentFlag == 10 || mIntentFlag == 5) {
            if (mIntentFlag == 1) {
                map.put("type", "1");
            } else if (mIntentFlag == 2) {
                map.put("type", "2");
            } else if (mIntentFlag == 3) {
                map.put("type", "3");
            } else if (mIntentFlag == 4) {
                map.put("type", "4");
            } else if(mIntentFlag == 5) {
                map.put("type", "5");
            }else if (mIntentFlag == 10) {
                map.put("type", "10");
            }
        }
        PingbackSender.sendEvent("enter_main_from_clean_report", map);
        MobileTools.backToMarketHomePage("CleanReport");
        finish();
    }

    @Override
    public void onReloadData() {
        mLoadingView.setVisibility(View.GONE);
        request();
        requestBiddingAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1024) {
            Map<String, String> params = new HashMap<>();
            params.put("from", String.valueOf(3));
            if (resultCode == Activity.RESULT_OK ) {
                params.put("type","1");
                EventBus.getDefault().post(new DeviceActivateEvent());
                Utils.showToast(this, R.string.device_success, Toast.LENGTH_SHORT);
            } else {
                params.put("type","0");
            }
            PingbackSender.sendEvent("device_admin_result", params);
        }
    }

    /**
     * Ignores every failure; used for the coin request and the bid ad request.
     */
    private static class NoOpErrorListener implements com.android.volley.Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }

    /**
     * Holds the activity weakly so a late coin reply does not keep a finished activity in memory;
     * the reply is dropped once the activity is collected.
     */
    private static class AccountLoginListener implements Response.Listener {
        WeakReference<CleanReportActivity> activityRef;

        public AccountLoginListener(CleanReportActivity activity) {
            activityRef = new WeakReference<CleanReportActivity>(activity);
        }

        @Override
        public void onResponse(Object response) {
            // Listener is used as a raw type, so the response is cast to CoinResponse here.
            handleAccountResult((CoinResponse)response);
        }

        public void handleAccountResult(CoinResponse resp) {
            final CleanReportActivity activity = activityRef.get();
            if (activity != null) {
                // Code 1 marks the task done and shows the toast with the cached coin amount. Code
                // 400 shows a login check failure on the application context and resets the
                // account state. Other codes are ignored.
                if (resp.code == 1) {
                    AccountManager.INSTANCE.markTaskDone();
                    activity.showTaskFinishDialog(DataCacheHelper.getInstance().getPcSpeedUpCoins());
                } else if (resp.code == 400) {
                    Utils.showToast(MobileTools.getInstance(), "登录校验失败，请重新登录", Toast.LENGTH_SHORT);
                    AccountManager.INSTANCE.resetAccountState();
                }
            }
        }
    }

    /**
     * Only when shortcuts are supported, shows the device admin entry on the header and counts the
     * shows. If the current time is past the stored expiry, the count is treated as 0 and the
     * expiry is stored as now. It returns once the count reaches 3. Otherwise it stores count plus
     * one; for example, 2 becomes 3. Clicking enables admin with source 3 and resets the count to
     * 0.
     */
    private void initLockHeader() {
        final ShortcutChecker checker = new ShortcutChecker();
        boolean supported = checker.isSupported(this);
        if (supported) {
            long shown = GameBoxPrefs.getLockCount(this);
            long now = System.currentTimeMillis();
            if (now > GameBoxPrefs.getLockExpire(this)) {
                shown = 0;
                GameBoxPrefs.setLockExpire(this, now);
            }
            if(shown >= 3) {
                return;
            }
            final Map<String, String> params = new HashMap<>();
            params.put("from", String.valueOf(3));
            final AdminManager adminHelper = AdminManager.getInstance(this);
            final Activity b = this;
            // The header gets the current admin state plus a click handler; b captures this
            // activity for that handler.
            mHeaderView.setAdminEntry(adminHelper.isActive(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adminHelper.enable(b, 3);
                    checker.recordEntryClick(b, 3);
                    GameBoxPrefs.setLockCount(b, 0);

                    PingbackSender.sendEvent("device_admin_entry_click", params);
                }
            });
            PingbackSender.sendEvent("device_admin_entry_show", params);
            GameBoxPrefs.setLockCount(this, shown + 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        reportCurrentItems(view, scrollState);
        if (mAdVideoPos != -1) {
            if (view.getFirstVisiblePosition() <= mAdVideoPos && view.getLastVisiblePosition() >= mAdVideoPos) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    autoPlayVideo(view);
            } else {
                HVideoPlayer.stop();
            }
        }
    }

    /**
     * List position of the video ad, compared against the first and last visible positions. -1
     * means none, which turns off every auto-play check.
     */
    protected int mAdVideoPos = -1;
    public void onEventMainThread(VideoPosEvent event){
        if(event!=null)
            mAdVideoPos = event.position;
    }

    /**
     * Set in onPause, so onResume redraws and resumes the video only after a real pause, not on
     * the first resume after onCreate.
     */
    private boolean paused;
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
            if (mAdVideoPos != -1) {
                // Uses the range saved by the last onScroll. For example, first 2 with count 4
                // accepts positions 2 to 6.
                if (firstVisible <= mAdVideoPos && firstVisible + visibleCount >= mAdVideoPos) {
                    autoPlayVideo(mRecommendsLv);
                }
            }
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // Playback stops whenever the screen pauses.
        HVideoPlayer.stop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        this.visibleCount = visibleItemCount;

        LogUtil.d("CleanReportActivity", "firstVisible = "+firstVisible + ", visibleCount = "+visibleCount);

        for (int i = 0; i < qidianAdCount; i++) {

            if (mQdBigAdViewList != null) {
                if(mQdBigAdViewList.size() > 0){
                    QdBigAdView view1 = mQdBigAdViewList.get(i);
                    if(view1 != null && view1.getLocalVisibleRect(new Rect()))
                    {
                        view1.reportImpression();
                        LogUtil.d("CleanReportActivity",view1.adTitle.getText()+" 可见");
                    }
                }
            }

        }
    }

    /**
     * Returns true when the local visible rect starts at the top edge, even if getLocalVisibleRect
     * returned false; otherwise returns that call's result.
     */
    public boolean isVisible(View v) {
        Rect rect = new Rect();
        boolean location = v.getLocalVisibleRect(rect);
        if (rect.top == 0) {
            return true;
        }
        return location;
    }

    /**
     * Returns true when the view is off screen or its global visible rect is narrower or shorter
     * than its measured size. For example, a 200px tall view showing 150px is covered. The last
     * return is reached only when the view is visible, so it yields false.
     */
    protected boolean isCover(View v) {
        Rect curVisibleRect = new Rect(); // 记录自己显示的区域
        boolean isVisible = v.getGlobalVisibleRect(curVisibleRect);
        if (!isVisible || // 可见区域的宽或高小于自身的宽高，都认为未完全显示
                curVisibleRect.width() < v.getMeasuredWidth()
                || curVisibleRect.height() < v.getMeasuredHeight()) {
            return true;
        }
        return !isVisible;
    }

    /**
     * Reports as if the list were idle; used by the one-shot layout listener.
     */
    private void reportCurrentItems(ListView lv) {
        reportCurrentItems(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * At idle, walks positions from first to last visible, capped at the adapter count. It keeps
     * ads and recommend items whose appid is not "0", storing each as its position minus the
     * header count. With one header, position 3 becomes 2. Only the positions returned by
     * AppEntryReporter.filterNew for the previous and current lists are reported. visibleList then
     * takes the current positions.
     */
    private void reportCurrentItems(AbsListView lv, int scrollState) {
        // 不滚动时统计
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int headerCount = (lv instanceof ListView) ? ((ListView) lv).getHeaderViewsCount() : 0;
            int first = lv.getFirstVisiblePosition(), last = lv.getLastVisiblePosition();
            if (first < 0) {
                first = 0;
            }
            List<Integer> temp = new ArrayList<>();
            Map<Integer, AppEntry> entryMap = new HashMap<>();
            for (int i = first; i <= last && i < lv.getAdapter().getCount();i++) {
                Object obj = lv.getAdapter().getItem(i);
                int index = i - headerCount;
                if (obj instanceof AdEntity) {
                    AdEntity entity = (AdEntity) obj;
                    AppEntry entry = entity.toAppEntry(CleanReportActivity.class.getSimpleName());
                    if (entry != null && !"0".equals(entry.appid)) {
                        temp.add(index);
                        entryMap.put(index, entry);
                    }
                } else if (obj instanceof RecommendListResponse.RecommendItem) {
                    RecommendListResponse.RecommendItem entity = (RecommendListResponse.RecommendItem) obj;
                    AppEntry entry = entity.toAppEntry();
                    if (entry != null && !"0".equals(entry.appid)) {
                        temp.add(index);
                        entryMap.put(index, entry);
                    }
                }
            }
            List<Integer> newPos = AppEntryReporter.filterNew(visibleList, temp);
            visibleList.clear();
            visibleList.addAll(temp);

            List<AppEntry> newApps = new ArrayList<>();
            for (Integer pos : newPos) {
                newApps.add(entryMap.get(pos));
            }
            AppEntryReporter.reportVisible(newApps, CleanReportActivity.class.getSimpleName());
        }

    }

    /**
     * TT and GDT containers are chosen in handleAllAdType from the before and after slots;
     * qdContainer is the fixed QD slot.
     */
    private ViewGroup gdtContainer, ttContainer, qdContainer;
    /**
     * Two container slots before the QD slot and two after it, each paired with its own divider
     * view; handleAllAdType makes visible the ones it uses.
     */
    private ViewGroup ad_before1, ad_after1, ad_before2, ad_after2;
    private View divider_before1, divider_after1, divider_before2, divider_after2;
    // 按广告源顺序分配穿山甲和广点通广告的容器
    private void handleAllAdType() {

        divider_before1 = findViewById(R.id.divider_before1);
        ad_before1 = (ViewGroup) findViewById(R.id.ad_container_before1);
        divider_before2 = findViewById(R.id.divider_before2);
        ad_before2 = (ViewGroup) findViewById(R.id.ad_container_before2);

        divider_after1 = findViewById(R.id.divider_after1);
        ad_after1 = (ViewGroup) findViewById(R.id.ad_container_after1);
        divider_after2 = findViewById(R.id.divider_after2);
        ad_after2 = (ViewGroup) findViewById(R.id.ad_container_after2);

        // The queue order decides placement: sources before QD go into before slots in order, and
        // sources after QD go into after slots.
        Deque<AdConfig.AdSource> adSourceDeque = reportAdManager.getPriorityQueue();

        // Three sources. With QD first, both others go after it in queue order. With QD last, both
        // go before it. With QD in the middle, the first source goes before1 and the last goes
        // after1. For example, GDT, QD, TT gives gdtContainer = before1 and ttContainer = after1.
        if(adSourceDeque.size() == AD_NUM_LIMITE - 1){
            if (adSourceDeque.getFirst() == AdConfig.AdSource.QD || adSourceDeque.getLast() == AdConfig.AdSource.QD) {
                if(adSourceDeque.getFirst() == AdConfig.AdSource.QD){
                    divider_after1.setVisibility(View.VISIBLE);
                    ad_after1.setVisibility(View.VISIBLE);
                    divider_after2.setVisibility(View.VISIBLE);
                    ad_after2.setVisibility(View.VISIBLE);
                    if(adSourceDeque.getLast() == AdConfig.AdSource.TT){
                        gdtContainer = ad_after1;
                        ttContainer = ad_after2;
                    } else {
                        ttContainer = ad_after1;
                        gdtContainer = ad_after2;
                    }
                } else {
                    divider_before1.setVisibility(View.VISIBLE);
                    ad_before1.setVisibility(View.VISIBLE);
                    divider_before2.setVisibility(View.VISIBLE);
                    ad_before2.setVisibility(View.VISIBLE);
                    if(adSourceDeque.getFirst() == AdConfig.AdSource.TT){
                        ttContainer = ad_before1;
                        gdtContainer = ad_before2;
                    } else {
                        gdtContainer = ad_before1;
                        ttContainer = ad_before2;
                    }
                }
            } else if (adSourceDeque.getFirst() == AdConfig.AdSource.TT) {
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);
                divider_after1.setVisibility(View.VISIBLE);
                ad_after1.setVisibility(View.VISIBLE);
                LogUtil.d("advertise_new", "广告顺序：TT,QD,GDT");
                ttContainer = ad_before1;
                gdtContainer = ad_after1;
                if (qdContainer != null) {
                    qdContainer.setVisibility(View.VISIBLE);
                }
            } else {
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);
                divider_after1.setVisibility(View.VISIBLE);
                ad_after1.setVisibility(View.VISIBLE);
                gdtContainer = ad_before1;
                ttContainer = ad_after1;
            }
        } else if(adSourceDeque.size() == AD_NUM_LIMITE - 2) {
            if (adSourceDeque.getFirst() == AdConfig.AdSource.QD || adSourceDeque.getLast() == AdConfig.AdSource.QD) {
                if(adSourceDeque.getFirst() == AdConfig.AdSource.QD){
                    divider_after1.setVisibility(View.VISIBLE);
                    ad_after1.setVisibility(View.VISIBLE);
                    if(adSourceDeque.getLast() == AdConfig.AdSource.TT){
                        ttContainer = ad_after1;
                    } else {
                        gdtContainer = ad_after1;
                    }
                }  else {
                    divider_before1.setVisibility(View.VISIBLE);
                    ad_before1.setVisibility(View.VISIBLE);
                    if(adSourceDeque.getFirst() == AdConfig.AdSource.TT){
                        ttContainer = ad_before1;
                    } else {
                        gdtContainer = ad_before1;
                    }
                }
            } else if (adSourceDeque.getFirst() == AdConfig.AdSource.TT) {
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);
                divider_before2.setVisibility(View.VISIBLE);
                ad_before2.setVisibility(View.VISIBLE);
                ttContainer = ad_before1;
                gdtContainer = ad_before2;
            } else {
                divider_before1.setVisibility(View.VISIBLE);
                ad_before1.setVisibility(View.VISIBLE);
                divider_before2.setVisibility(View.VISIBLE);
                ad_before2.setVisibility(View.VISIBLE);
                gdtContainer = ad_before1;
                ttContainer = ad_before2;
            }
        } else if(adSourceDeque.size() == AD_NUM_LIMITE - 3 && adSourceDeque.getFirst() != AdConfig.AdSource.QD) {
            divider_before1.setVisibility(View.VISIBLE);
            ad_before1.setVisibility(View.VISIBLE);
            if(adSourceDeque.getFirst() == AdConfig.AdSource.GDT){
                gdtContainer = ad_before1;
            } else {
                ttContainer = ad_before1;
            }
        }

        // Looked up after the layout choice, so qdContainer is set before handleRequestData runs
        // from the image ad callback.
        qdContainer = (ViewGroup) findViewById(R.id.qd_ad);
        if (ttContainer != null) {
            ttContainer.setVisibility(View.VISIBLE);
        }
        if (gdtContainer != null) {
            gdtContainer.setVisibility(View.VISIBLE);
        }

        // The manager receives TT as the top container and GDT as the bottom one; either may be
        // null.
        reportAdManager.setTopContainer(ttContainer);
        reportAdManager.setBottomContainer(gdtContainer);
    }

    //广告点击回调
    @Override
    public void onAdClick(String myString, AdActionInfo.AdActionTarget clicktarget, AdActionInfo.AdActionKind mActionType) {
        if (mActionType == AdActionInfo.AdActionKind.H5) {
            LogUtil.d("CleanReportActivity", "跳到h5广告");
            openQdH5(myString);
        } else if (mActionType == AdActionInfo.AdActionKind.DeepLink) {
            LogUtil.d("CleanReportActivity", "打开外部应用");
            Uri uri = Uri.parse(myString);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                LogUtil.d("CleanReportActivity", "no app handles " + myString);
            }
        }
    }

    @Override
    public AdConstants.ToolModule getActionType() {
        return null;
    }

    @Override
    public Rect getHitAera() {
        return null;
    }

    /**
     * Opens the ad URL in WebPushActivity with an empty title, passing SetupRecommActivity's
     * simple name as key_from.
     */
    private void openQdH5(String url) {
        Intent intent = new Intent(this, WebPushActivity.class);
        intent.putExtra("key_from", SetupRecommActivity.class.getSimpleName());
        intent.putExtra("title", "");
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
