/*
 * Hosts the main tabbed screen. A navigation bar switches among fragments that are created on
 * first use and kept in fields, and mIndex records which one is visible so that resume and pause
 * hooks reach only that page. Launch intents and new intents are parsed for a target tab, a
 * sub-tab, a source channel and deep links; these select tabs and, after short delays, post
 * SubTabSelectEvent through EventBus. The first resume runs one-time setup: permission prompts,
 * update-count, auto-download and activation requests, and admin registration. Dialogs are
 * coordinated through shared singletons and preferences, and leaving the app needs a second back
 * press within three seconds.
 */
package com.evrovan.androidtool;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bykv.vk.openvk.TTNtExpressObject;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.evrovan.androidtool.account.AccountInfo;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.account.PersonalCenterActivity;
import com.evrovan.androidtool.account.PersonalCenterFragment;
import com.evrovan.androidtool.account.PortraitView;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.activity.AppAutoInstallSwitchActivityShell;
import com.evrovan.androidtool.activity.BarcodeScannerActivity;
import com.evrovan.androidtool.activity.PermissionSwitchActivity;
import com.evrovan.androidtool.appmanage.AppManagerController;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.bindrecommendtoast.BindRecommendToastManager;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.db.GameBookDao;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.details.AppDetailsManager;
import com.evrovan.androidtool.device.AdminManager;
import com.evrovan.androidtool.device.DeviceActivationManager;
import com.evrovan.androidtool.device.InputDownloadManager;
import com.evrovan.androidtool.downloads.DownloadEntry;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.DownloadPathManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.event.BackToMainEvent;
import com.evrovan.androidtool.event.CancelBackToMainEvent;
import com.evrovan.androidtool.event.DeviceActivateEvent;
import com.evrovan.androidtool.event.DownloadRemoveEvent;
import com.evrovan.androidtool.event.NetDownloadFinishEvent;
import com.evrovan.androidtool.event.OneKeyDismissEvent;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.RunningDownloadEvent;
import com.evrovan.androidtool.event.SubTabSelectEvent;
import com.evrovan.androidtool.event.TargetDownloadBubbleEvent;
import com.evrovan.androidtool.event.ToCleanApkEvent;
import com.evrovan.androidtool.event.ToCleanTrashEvent;
import com.evrovan.androidtool.event.ToShortCutEvent;
import com.evrovan.androidtool.event.UpdateNumberEvent;
import com.evrovan.androidtool.fragment.AppTabFragment;
import com.evrovan.androidtool.fragment.CategoryFragment;
import com.evrovan.androidtool.fragment.SafeBaseFragment;
import com.evrovan.androidtool.fragment.SliderMenuFragmentNew;
import com.evrovan.androidtool.game.CmGameFragment;
import com.evrovan.androidtool.game.CmGameHelper;
import com.evrovan.androidtool.game.GamePingback;
import com.evrovan.androidtool.home.MobileToolNavTabBar;
import com.evrovan.androidtool.home.PinnedTabViewCommon;
import com.evrovan.androidtool.home.PopStateHelper;
import com.evrovan.androidtool.home.SingleAppThemeHelper;
import com.evrovan.androidtool.home.HomeRequestManager;
import com.evrovan.androidtool.home.branch.AutoDownloadFragment;
import com.evrovan.androidtool.home.branch.NewEssentialActivity;
import com.evrovan.androidtool.home.branch.RankTabActivity;
import com.evrovan.androidtool.home.branch.TopicListActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BookAppEntity;
import com.evrovan.androidtool.model.GameBookData;
import com.evrovan.androidtool.model.PcDownloadEntry;
import com.evrovan.androidtool.navtabmanager.TabConfigErrorEvent;
import com.evrovan.androidtool.navtabmanager.TabInfoManager;
import com.evrovan.androidtool.news.NewsChannelManager;
import com.evrovan.androidtool.notification.activation.ActivationNotifyUtil;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.onekey.LockScreenDialog;
import com.evrovan.androidtool.onekey.OneKeyDialogFragment;
import com.evrovan.androidtool.onekey.OneKeyManager;
import com.evrovan.androidtool.permission.PermissionNameResolver;
import com.evrovan.androidtool.phonecallshow.settings.PhoneCallSettings;
import com.evrovan.androidtool.proxy.util.FirstLauchTimeUtils;
import com.evrovan.androidtool.redenvelope.RedEnvelopeHelper;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.search.SearchHotWords;
import com.evrovan.androidtool.self.DialogEntry;
import com.evrovan.androidtool.self.SelfUpdateDialog;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.service.HighSpeedHelper;
import com.evrovan.androidtool.service.HighSpeedService;
import com.evrovan.androidtool.service.NotifyWeatherService;
import com.evrovan.androidtool.shortcut.CleanRobotGuideFragment;
import com.evrovan.androidtool.shortcut.ScreenTask;
import com.evrovan.androidtool.shortcut.ShortcutHelper;
import com.evrovan.androidtool.soso.SosoManager;
import com.evrovan.androidtool.update.UpdateAppFragment;
import com.evrovan.androidtool.update.UpdateNumberRequest;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.DataBindRecommendCacheHelpler;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.StorageUtil;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.HVideoPlayer;
import com.evrovan.androidtool.video.utils.PlayerAppInfoManager;
import com.evrovan.androidtool.view.DownloadingIconView;
import com.evrovan.androidtool.view.SelectorImageView;
import com.evrovan.androidtool.view.voice.FlickerView;
import com.evrovan.androidtool.voiceassistant.VoiceAssistantActivity;
import com.evrovan.androidtool.voiceassistant.VoiceBubbleManager;
import com.evrovan.androidtool.voiceassistant.VoiceGuideInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the tab bar listener (onTabSelected), the pop-state callback (onSwitch), the one-key
 * dialog dismiss callback (onDismiss) and one-key data updates (onDataChange), so other components
 * drive tab and dialog flow through these methods.
 */
public class SliderTabPagerActivity extends SafeBaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, MobileToolNavTabBar.OnTabSelectListener,
        PopStateHelper.PopStateListener, OneKeyDialogFragment.DismissListener,
        OneKeyManager.OnDataChangeListener {

    /**
     * Preference key holding the last day, as returned by Utils.getToday, on which the
     * auto-download check got a response. sendAutoDownloadRequest compares today's string against
     * it, so the request runs at most once per day unless it fails.
     */
    private static final String AUTO_DOWNLOAD_CHECK = "auto_download_check_today";
    /**
     * Limit on consecutive ignore answers to the install reminder. handleNotInstallApp stops
     * showing the reminder once the stored count reaches 3. Opening downloads or reinstalling
     * resets the count to 0.
     */
    public static final int MAX_IGNORE_APP_INSTALL_REMIND_NUM = 3;
    public static final String IGNORE_APP_INSTALL_REMIND_COUNT = "ignore_app_install_remind_num";
    /**
     * Static and shared by every instance; in this class it is only read for a debug log in the
     * NetDownloadFinishEvent handler.
     */
    public static String curr_page;
    public static int download_finish_count = 0;
    public static final String DEFAULT_FROM = "Launcher";
    public static final String GOTO_MANAGE = "goto_manage";
    public static final String GOTO_CMGAME = "goto_cmgame";
    /**
     * Value the GOTO_MANAGE extra must carry to jump to the last tab; any other value, including
     * the -1 default, is ignored.
     */
    public static final int GOTO_MANAGE_VALUE = 1223;
    /**
     * Tab ids used as mIndex and as switch cases. FRAGMENT_CMGAME (2) shows the game fragment only
     * when showCmGame is true; otherwise id 2 falls through to the manage fragment. FRAGMENT_APP
     * is 12, which lies outside goToTab's 0 to 4 range.
     */
    public static final int FRAGMENT_GAME = 0;
    public static final int FRAGMENT_RANK = 1;
    public static final int FRAGMENT_CMGAME = 2;
    public static final int FRAGMENT_MANAGE = 3;
    public static final int FRAGMENT_APP = 12;
    public static final String INTENT_KEY_FROM_GAME_SHORTCUT = "from_game_sc";
    /**
     * Value of INTENT_KEY_FROM_GAME_SHORTCUT that forces the first tab. It is checked in
     * checkSelectedIndex for the Game_Shortcut source and again in the first onSafeResume.
     */
    public static final int INTENT_FROM_GAME_FOLDER = 101;

    private MobileToolNavTabBar navigationTabBar;
    private FragmentManager mFragmentManager;
    /**
     * Read from the has_splash extra (default 0) and passed unchanged to ScreenTask.start in
     * registerAdmin.
     */
    public int mhasSplashGuide = 0;
    /**
     * Tab fragments are created on first selection (the game one already in initView) and from
     * then on are only shown or hidden. A null field means that tab has not been opened yet.
     */
    private Fragment mGameFragment;
    private Fragment mAppFragment;
    private Fragment mRankFragment;
    private Fragment mManageFragmentNew;
    private Fragment mCmGameFragment;
    /**
     * Set in onSafeStop and cleared only in onSafeDestroy. While it is true, every resume calls
     * onSwitch, which refreshes the search hint after returning from another screen.
     */
    private boolean isIntentOther = false;
    /**
     * Static, so it spans instances. It is set just before the self-update dialog shows and
     * cleared by the dialog's buttons or by a failed show; while set, handleSelfUpdateDialog does
     * not open a second dialog.
     */
    private static Boolean sIsSelfUpdateDialogShowing = false;//自升级弹窗

    private SingleAppThemeHelper mSingleAppThemeTabManager;

    /**
     * Id of the visible tab. pauseCurrentFragment reads it before onTabSelectedWithResume
     * overwrites it, so the page being left is the one that gets onPagePause.
     */
    private int mIndex = FRAGMENT_GAME;
    private Handler mHandler;
    private boolean backtomain = false;
    private long mBackPressTime;
    /**
     * When true, a back press returns to tab 0 instead of starting the exit check. It is set when
     * an intent opens a non-zero tab or sub-tab, and cleared on reaching tab 0 or by
     * CancelBackToMainEvent.
     */
    private boolean mBackToTab1 = false;
    /**
     * Limits the weather click pingback to once per incoming intent. onSafeNewIntent clears it and
     * handleWeatherPingback sets it.
     */
    private boolean mPbFlag = false;
    public static final String NOT_FIRST_LAUNCH = "not_first_launch";
    /**
     * Stays false until the first onSafeResume has run its one-time block. It is also passed to
     * showFragment for the manage tab, so once the activity has resumed that tab skips
     * onPageResume when reshown.
     */
    private boolean isResumed;

    //一键内容
    private Activity mActivity;
    private AdminManager mAdminManager;
    private ScreenTask mScreenTask;
    private LockScreenDialog mLockScreenDialog;
    private ArrayList<AppEntry> mInstalledList;
    private ArrayList<AppEntry> mUninstalledList;
    private TextView mTextBlueButton;
    private View mTextLayout;
    private ImageView mCloseButton;
    /**
     * Three-state one-key flag read in onSafeResume. 0 shows the one-key prompt on that resume and
     * moves to 2. 1 is set when the pop state is 2 or 3 on first resume; it skips one resume and
     * drops back to 0. 2 means the prompt was already shown.
     */
    private int mOneKeyRelated = 0;
    private PortraitView mViewAvatar;
    /**
     * Lets the install reminder appear at most once per activity instance; handleNotInstallApp
     * clears it after showing the dialog.
     */
    private boolean bShowInstallRemind = true;
    private BroadcastReceiver netChangeReceiver;
    /**
     * Set on the first TabConfigErrorEvent so that later events do not register another network
     * receiver.
     */
    private boolean isTabLoadError;

    private TargetBubbleManager mTargetBubbleManager;

    private FlickerView mVoiceButton;

    private VoiceBubbleManager mVoiceBubbleManager;
    private SelectorImageView mUserCenterBtn;
    private TTNtExpressObject mTTNativeExpressAd;//插屏信息流
    private DownloadingIconView mDownloadingIconView;
    private AutoDownloadFragment mAutoDialog;
    private ImageView mPermissionBtn;
    /**
     * Returned by getPermissionsC and left null here.
     */
    private String[] mPermissionsC = null;

    private boolean mNotFirstLaunch = false;
    private boolean showOneKeyWhenTab = false;

    /**
     * Read once in initView from CmGameHelper. It decides whether id 2 maps to the game fragment
     * or to the manage fragment, and whether the GOTO_CMGAME extra is honoured.
     */
    private boolean showCmGame = false;

    @Override
    protected String[] getPermissionsC() {
        return mPermissionsC;
    }

    /**
     * Runs before permissions are ready. It sets the layout and decides mNotFirstLaunch, where an
     * explicit NOT_FIRST_LAUNCH extra wins over the stored preference. A true mNotFirstLaunch
     * later makes sendActiveRequest return without sending.
     */
    @Override
    protected void taskBeforePermissionReady(Bundle savedInstanceState) {
        super.taskBeforePermissionReady(savedInstanceState);
        setContentView(R.layout.mobiletool_activity_main, true);
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra(NOT_FIRST_LAUNCH)) {
            mNotFirstLaunch = intent.getBooleanExtra(NOT_FIRST_LAUNCH,false);
        } else {
            mNotFirstLaunch = PreferenceUtil.getIsFirstTimeLauch(getApplicationContext());
        }
        mActivity = this;
        mhasSplashGuide = getIntent().getIntExtra("has_splash", 0);
    }

    /**
     * Builds the views, then waits 2000 ms before reading the strict download count so the
     * download icon animation matches the running tasks.
     */
    @Override
    public void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(null);
        initView();

        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkDownloadIconAnim(DownloadManager.getInstance().queryDownloadCountStrict());
            }
        }, 2000);
        UpdateAppFragment.reset();
        ActivationNotifyUtil.canActivationNotifyShow();//激活推送

        // DateUtils.isToday compares against the current local day, so a last finish time from an
        // earlier day resets the daily finished-download count to 0.
        if (!DateUtils.isToday(PreferenceUtil.getLastDownloadFinishTime())) {
            PreferenceUtil.setDownloadFinishCountToday(0);
        }
    }

    /**
     * Tab bar height in pixels, or 0 when the bar is null; a bar that has not been laid out yet
     * also reports 0. The value is passed to AutoDownloadFragment.newInstance.
     */
    private int getNaviheight() {
        return navigationTabBar != null ? navigationTabBar.getHeight() : 0;
    }

    /**
     * Binds views and listeners and decides whether the game tab is visible. It adds the game
     * fragment immediately, so a page exists before any tab event. It also wires
     * RecommendDialogManager callbacks that display dialog, express or interstitial ads on this
     * activity. It ends by requesting the guide bubble and the IMEI prompt, both of which back off
     * while a one-key upgrade is pending.
     */
    private void initView() {
        mUserCenterBtn = (SelectorImageView) findViewById(R.id.left_icon);
        mViewAvatar = (PortraitView) findViewById(R.id.personal_center_portrait_image);
        mViewAvatar.setDefaultImageResId(R.drawable.ic_login_default_avatar);
        mViewAvatar.setErrorImageResId(R.drawable.ic_login_default_avatar);
        showCmGame = CmGameHelper.isCmGameEnabled();
        if (showCmGame) {
            CmGameHelper.initCmGameSdk2(getApplication());
            GamePingback.reportGameAdShowed();
        }
        navigationTabBar = (MobileToolNavTabBar) findViewById(R.id.navigation_bar);
        navigationTabBar.setOnTabSelectListener(this);
        navigationTabBar.setShowGameTab(showCmGame);
        // The badge is hidden on first open or when self-update is enabled. Otherwise only a dot
        // is shown until sendRequest supplies a real count.
        if (PreferenceUtil.getPreferences(this).getBoolean("first_open", true)
                || com.evrovan.androidtool.self.SelfUpdateUtil.isSelfUpdateEnabled(this)) {
            navigationTabBar.hideNotifyCount();
        } else {
            navigationTabBar.showNotifyDot();
        }
        mFragmentManager = getSupportFragmentManager();
        Bundle bundleGame = new Bundle();
        bundleGame.putBoolean("is_game_tab", true);
        // Instantiated with is_game_tab true; the same AppTabFragment class with false backs
        // FRAGMENT_APP.
        mGameFragment = Fragment.instantiate(this, AppTabFragment.class.getName(), bundleGame);
        addFragment(mGameFragment);
        mTextBlueButton = (TextView) findViewById(R.id.onekeybuttontext);
        mTextLayout = findViewById(R.id.onekeybutton);
        mCloseButton = (ImageView) findViewById(R.id.close);
        mDownloadingIconView = (DownloadingIconView) findViewById(R.id.right_icon);
        // Closing the floating one-key bar sets OneKeyManager.closed, so onDismiss keeps the bar
        // hidden later. It then sends a pingback with type 4 and the first-time flag, and posts
        // OneKeyDismissEvent.
        mCloseButton.setOnClickListener(new View.OnClickListener() {          //悬浮一键关闭按钮
            @Override
            public void onClick(View v) {
                mTextLayout.setVisibility(View.GONE);
                OneKeyManager.getInstance().closed = true;
                Map<String, String> map = new HashMap<>();
                map.put("type", "4");
                map.put("is_first", "" + OneKeyManager.getInstance().isFirst);
                PingbackSender.send("fast_install_click", map);
                EventBus.getDefault().post(new OneKeyDismissEvent(true));
            }
        });

        mTextBlueButton.setOnClickListener(new View.OnClickListener() {      //悬浮一键安装按钮
            @Override
            public void onClick(View v) {
                showOneKeyDialog();
            }
        });
        mViewAvatar.setOnClickListener(new View.OnClickListener() {          //左上角头像按钮
            @Override
            public void onClick(View v) {
                onLeftViewClicked(v);
            }
        });

        mTargetBubbleManager = new TargetBubbleManager(this);

        mVoiceButton = (FlickerView) findViewById(R.id.btn_voice_assistant);
        // The from extra passed to init may be null; RecommendDialogManager decides when each of
        // these callbacks fires.
        RecommendDialogManager.getInstance().init(getIntent().getStringExtra("from"),
                new RecommendDialogManager.DialogCallback() {
                    @Override
                    public void onDialogReady() {
                        RecommendDialogManager.getInstance().showRecommendDialog(SliderTabPagerActivity.this);
                    }

                    @Override
                    public void onExpressReady(TTNtExpressObject ttNtObj) {
                        // Kept in a field so onSafeDestroy can destroy the express object if it is
                        // still alive.
                        mTTNativeExpressAd = ttNtObj;
                        mTTNativeExpressAd.showInteractionExpress(SliderTabPagerActivity.this);
                    }

                    @Override
                    public void onExpressClicked(int openType, TTNtExpressObject ttNtObj) {//穿山甲插屏广告点击上报
                        // Open types 2 to 5 are mapped to reporting constants by getTTAdOpenType;
                        // any other type reports 0.
                        AdReporter.clickTt("RecommendDialog", "" + getTTAdOpenType(openType));
                        Log.e("RecommendDialogManager", "泛启动弹窗穿山甲插屏广告被点击posID：945101228");
                        if (ttNtObj != null) {
                            // Finds the ad's own dislike icon by resource name in the view two
                            // levels above the express view, empties that container and clicks the
                            // icon to close the ad. Any failure during the lookup is only logged,
                            // and the object is destroyed and released either way.
                            try {
                                ViewGroup mRoot = (ViewGroup) ttNtObj.getExpressNtView();
                                View mParent = (View) mRoot.getParent().getParent();
                                View clsbtn = mParent.findViewById(getResources().getIdentifier("tt_insert_dislike_icon_img", "id", getPackageName()));
                                ((ViewGroup) mRoot.getParent().getParent()).removeAllViews();
                                clsbtn.performClick();
                            } catch (Exception e) {
                                Log.e("RecommendDialogManager", e.getLocalizedMessage());
                            }
                            ttNtObj.destroy();
                            mTTNativeExpressAd = null;
                        }
                    }

                    @Override
                    public UnifiedInterstitialAD getInterstitialAd() {
                        return RecommendDialogManager.getInstance().createInterstitialAd(SliderTabPagerActivity.this);
                    }

                    @Override
                    public void onInterstitialReady(UnifiedInterstitialAD interstitalAd) {
                        // Shows the interstitial only while the activity is neither finishing nor
                        // destroyed, because the ad may arrive after the user has left.
                        if (interstitalAd != null && !isDestroy(SliderTabPagerActivity.this)) {
                            interstitalAd.show();
                        }
                    }

                });

        // Both calls return early while a one-key upgrade is pending; onDismiss calls them again
        // once the one-key dialog closes.
        requestGuideBubble();
        requestIMEIPermission();
        RedEnvelopeHelper.init();
        mPermissionBtn = (ImageView) findViewById(R.id.iv_permission);
    }

    /**
     * Treats a null, finishing or destroyed activity as destroyed. isDestroyed exists only from
     * API 17, so on older devices the result depends on isFinishing alone.
     */
    public static boolean isDestroy(Activity mActivity) {
        if (mActivity == null || mActivity.isFinishing() || (Build.VERSION.SDK_INT >= 17 ? mActivity.isDestroyed() : false)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Translates an ad SDK open type into an AdReporter value for click reporting. Example:
     * openType 4 yields VALUE_SIX, while 1 or 6 fall through every case and leave 0.
     */
    private int getTTAdOpenType(int openType) {
        int type = 0;
        switch (openType) {
            case 2:
                type = AdReporter.VALUE_NINE;
                break;
            case 3:
                type = AdReporter.VALUE_EIGHT;
                break;
            case 4:
                type = AdReporter.VALUE_SIX;
                break;
            case 5:
                type = AdReporter.VALUE_SEVEN;
                break;
        }

        return type;
    }

    /**
     * Fetches guide-bubble data and decides whether to animate a bubble from the voice button. The
     * outcome is reported through updatePriorityStatus(0, ...): false when a bubble is shown, true
     * when it is not. With a one-key upgrade pending and the device online, no request is made. In
     * that case, if no bubble was ever shown, the button stays scaled to 0.
     */
    private void requestGuideBubble() {
        if (OneKeyManager.getInstance().isPending() && NetworkUtil.isOnline(this)) { //有一键升级时不请求气泡
            if (!PreferenceUtil.isVoiceAssistantGuideBubbleShowed()) {
                mVoiceButton.setScaleX(0);
                mVoiceButton.setScaleY(0);
            }
            return;
        }
        NetworkRequest.get(AppConstants.guideBubbleUrl, VoiceGuideInfo.class, new Response.Listener<VoiceGuideInfo>() {
            @Override
            public void onResponse(VoiceGuideInfo voiceGuideInfo) {
                // A null body restores the button to full size without a bubble and leaves the
                // priority status untouched.
                if (voiceGuideInfo == null) {
                    mVoiceButton.setScaleX(1);
                    mVoiceButton.setScaleY(1);
                } else if (!PreferenceUtil.isVoiceAssistantGuideBubbleShowed()) {
                    // First bubble ever: the shown flag and the time in milliseconds are stored
                    // before animating.
                    PreferenceUtil.setVoiceAssistantGuideBubbleShowed();
                    PreferenceUtil.setVoiceGuideBubbleTimeStamp(System.currentTimeMillis());
                    showVoiceBubble(voiceGuideInfo);
                    RecommendDialogManager.getInstance().updatePriorityStatus(0, false);
                } else if (Long.valueOf(voiceGuideInfo.startTime) > (PreferenceUtil.getVoiceGuideBubbleTimeStamp() / 1000)
                        && Long.valueOf(voiceGuideInfo.startTime) <= (System.currentTimeMillis() / 1000)
                        && Long.valueOf(voiceGuideInfo.endTime) >= (System.currentTimeMillis() / 1000)) {//大于上次展示的开始时间
                    //刷新时间
                    PreferenceUtil.setVoiceGuideBubbleTimeStamp(System.currentTimeMillis());
                    // Reached when the server's startTime, in seconds, is later than the stored
                    // show time divided by 1000, and the current second lies between startTime and
                    // endTime. Example: a stored 900,000 ms gives 900 s; startTime 950 with now at
                    // 1,000 s and endTime 2,000 shows the bubble, while startTime 850 does not.
                    showVoiceBubble(voiceGuideInfo);
                    RecommendDialogManager.getInstance().updatePriorityStatus(0, false);
                } else {
                    // The bubble was already shown and no newer window applies, so the button
                    // keeps its current scale and the priority status is reported as true.
                    RecommendDialogManager.getInstance().updatePriorityStatus(0, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On request failure the button is restored to full size, so the scale-0 set by
                // the pending branch does not leave it invisible.
                mVoiceButton.setScaleX(1);
                mVoiceButton.setScaleY(1);
            }
        }, false);
    }

    /**
     * Hides the button by scaling it to 0 and lets VoiceBubbleManager animate from it using the
     * bubble image. The manager is kept in a field for later dismissal and reshowing.
     */
    private void showVoiceBubble(VoiceGuideInfo guideInfo) {//启动气泡动画
        mVoiceButton.setScaleX(0);
        mVoiceButton.setScaleY(0);
        mVoiceBubbleManager = new VoiceBubbleManager(this);
        mVoiceBubbleManager.show(mVoiceButton, guideInfo.imageUrl);
    }

    /**
     * Starts NewsChannelManager setup; called once from the first onSafeResume.
     */
    private void initNewsChannel() {
        NewsChannelManager.getInstance().init();
    }

    /**
     * Acts only when the intent's from extra is exactly acc_notify; a missing extra or any other
     * source returns without effect. Called for both launch intents and new intents.
     */
    private void handleAccNotify(Intent intent) {
        if (intent == null || !intent.hasExtra("from")) {
            return;
        }
        String from = intent.getStringExtra("from");
        if (from == null || !from.equals("acc_notify")) {
            return;
        }
        AppAutoInstallSwitchActivityShell.responseNotify();
    }

    /**
     * Resets the pop state to 0, then maps the from_int extra to a source-specific handler and a
     * new pop state. For example, from_int 2 starts an input download from the path extra and sets
     * pop state 3. When from_int is not recognised, the channel-based handling runs only on the
     * first start (isStart true), never on new intents.
     */
    private void initFrom(Intent intent, boolean isStart) {
        PopStateHelper.getInstance().setPopState(0);
        if (intent == null)
            return;
        int intentFrom = intent.getIntExtra("from_int", -1);
        switch (intentFrom) {
            case 1:
                SosoManager.getInstance().handleLink(intent);
                PopStateHelper.getInstance().setPopState(1);
                break;
            case 2:
                String path = getIntent().getStringExtra("path");
                InputDownloadManager.getInstance().setPath(path);
                InputDownloadManager.getInstance().start();
                PopStateHelper.getInstance().setPopState(3);
                Utils.showToast(getApplicationContext(), getResources().getString(R.string.input_download_toast), Toast.LENGTH_LONG);
                break;
            case 3:
                PopStateHelper.getInstance().setPopState(2);
                DeviceActivationManager.getInstance().setActive(true);
                Utils.showToast(getApplicationContext(), getResources().getString(R.string.input_download_toast), Toast.LENGTH_LONG);
                break;
            case 4:
                PopStateHelper.getInstance().setPopState(4);
                Utils.showToast(getApplicationContext(), getResources().getString(R.string.input_download_toast), Toast.LENGTH_LONG);
                break;
            case 6:
                SosoManager.getInstance().handleRedirect(intent);
                PopStateHelper.getInstance().setPopState(5);
                break;
            case 7:
                SosoManager.getInstance().handleCall(intent);
                Utils.showToast(getApplicationContext(), getResources().getString(R.string.input_download_toast), Toast.LENGTH_LONG);
                PopStateHelper.getInstance().setPopState(7);
                break;
            case 8:
                // Same redirect handling as case 6, but SosoManager.fromSoso is set first and the
                // pop state is 6 instead of 5.
                SosoManager.fromSoso = true;
                SosoManager.getInstance().handleRedirect(intent);
                PopStateHelper.getInstance().setPopState(6);
                break;
            default:
                if (!isStart)
                    break;
                String channel = null;
                try {
                    channel = Utils.getChannel();
                    if (channel != null) {
                        // Channel prefixes soso and sgsearch get channel handling and pop state 1.
                        // An A15 prefix is handled only while prefs_is_started is still false.
                        if (channel.startsWith("soso") || channel.startsWith("sgsearch")) {
                            SosoManager.getInstance().handleChannel(intent);
                            PopStateHelper.getInstance().setPopState(1);
                        } else if (channel.startsWith("A15")) {
                            if (!PreferenceUtil.getPreferences(MobileTools.getInstance()).getBoolean("prefs_is_started", false)) {//首次打开时处理
                                SosoManager.getInstance().handleChannelA15(intent);
                                PopStateHelper.getInstance().setPopState(5);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs independently of the branch above. The exact channel A15006001 gets default
                // handling with pop state 6 until tangdou_is_downloaded becomes true. The channel
                // is read again only if the first read threw or returned null.
                if (!PreferenceUtil.getPreferences(MobileTools.getInstance()).getBoolean("tangdou_is_downloaded", false)) {
                    try {
                        if (channel == null)
                            channel = Utils.getChannel();
                        if (channel != null && channel.equalsIgnoreCase("A15006001")) {
                            SosoManager.fromSoso = true;
                            SosoManager.getInstance().handleDefault();
                            PopStateHelper.getInstance().setPopState(6);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Any positive count starts the download icon animation; 0 or a negative count stops it.
     * Returns without effect when the view is not bound.
     */
    private void checkDownloadIconAnim(int downloadCount) {
        if (mDownloadingIconView == null) {
            return;
        }
        if (downloadCount > 0) {
            mDownloadingIconView.startDownloadingAnim();
        } else {
            mDownloadingIconView.stopDownloadingAnim();
        }
    }

    /**
     * Handles ACTION_VIEW links. Host highspeed starts HighSpeedService when HighSpeedHelper
     * reports a non-zero size. Any other host opens app details for the appId query parameter; a
     * missing or non-numeric appId throws inside the try, leaves appId at 0 and opens nothing.
     */
    private void checkJumpFromBrowser(Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                if ("highspeed".equals(uri.getHost())) {
                    if (HighSpeedHelper.getSize(uri) != 0) {
                        HighSpeedService.start(this, uri);
                    }
                } else {
                    String strId = uri.getQueryParameter("appId");
                    int appId = 0;
                    try {
                        appId = Integer.valueOf(strId);
                    } catch (Exception e) {
                    }
                    if (appId != 0) {
                        Intent appintent = new Intent(this, AppDetailsActivity.class);
                        appintent.putExtra("app_id", appId);
                        appintent.putExtra("refer_page", SliderTabPagerActivity.class.getSimpleName());
                        startActivity(appintent);
                    }
                }
            }
        }
    }

    /**
     * A missing or empty from extra counts as Launcher for the page-view pingbacks.
     */
    private String checkFrom(Intent intent) {
        String from = intent.getStringExtra("from");
        if (TextUtils.isEmpty(from)) {
            from = DEFAULT_FROM;
        }
        return from;
    }

    /**
     * Turns the select_index, subTab and sSubTab extras into a nav tab to select and, for some
     * sources, a SubTabSelectEvent. The events are posted on a local Handler after 10 to 200 ms
     * rather than at once, so they arrive after the tab switch made later in this same call.
     */
    private void checkSelectedIndex(Intent intent, boolean isNewIntent) {
        if (null != intent) {
            Handler mHandler = new Handler();
            int tabIndex;
            int subSelectIndex = intent.getIntExtra("subTab", -1);//二级分类
            final int sSubIndex = intent.getIntExtra("sSubTab", 0);
            int navIndex = intent.getIntExtra("select_index", -1);
            // Example: select_index 0 with subTab 2 gives tabIndex 0 and, below, navIndex 3.
            // select_index 0 with subTab 3 gives tabIndex 2 and keeps navIndex 0. Any other pair
            // uses subTab unchanged as tabIndex.
            if (navIndex == 0 && subSelectIndex == 2) {
                tabIndex = 0;
            } else if (navIndex == 0 && subSelectIndex == 3) {
                tabIndex = 2;
            } else {
                tabIndex = subSelectIndex;
            }
            if (navIndex == 0 && subSelectIndex == 2) {
                navIndex = 3;
            }


            String from = intent.getStringExtra("from");
            // For the lite source with sub-tab 1: an sSubTab other than 1 selects nav tab 12
            // (FRAGMENT_APP) and posts sub-tab 1 with navIndex 2. An sSubTab of 1 selects tab 0
            // and posts sub-tab 1 with navIndex 1.
            if (null != from && from.equals("lite")) {  //from - lite
                if (tabIndex == 1) {
                    if (sSubIndex != 1) {
                        final int fNavIndex = 2;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SubTabSelectEvent event = new SubTabSelectEvent();
                                event.navIndex = fNavIndex;
                                event.tabIndex = 1;
                                EventBus.getDefault().post(event);
                            }
                        }, 100);

                        navIndex = 12;
                    } else {
                        final int fNavIndex = 1;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SubTabSelectEvent event = new SubTabSelectEvent();
                                event.navIndex = fNavIndex;
                                event.tabIndex = 1;
                                EventBus.getDefault().post(event);
                            }
                        }, 100);

                        navIndex = 0;
                    }
                }
            } else if (null != from && from.equals("innovator")) {    //from - innovator
                // For the innovator source, the page extra opens a separate screen. Only rank also
                // forces tab 0; topiclist and essential leave navIndex as given.
                String targetPage = intent.getStringExtra("page");
                if (targetPage != null) {
                    if (targetPage.equals("rank")) {
                        Intent pingbackIntent = new Intent(this, RankTabActivity.class);
                        pingbackIntent.putExtra(PinnedTabViewCommon.TITLE_KEY, "排行");
                        pingbackIntent.putExtra("from", from);
                        startActivity(pingbackIntent);

                        navIndex = 0;
                    } else if (targetPage.equals("topiclist")) {
                        Intent pingbackIntent = new Intent(this, TopicListActivity.class);
                        pingbackIntent.putExtra(PinnedTabViewCommon.TITLE_KEY, "专题");
                        pingbackIntent.putExtra("extra_from", "innovator");
                        startActivity(pingbackIntent);
                    } else if (targetPage.equals("essential")) {
                        Intent pingbackIntent = new Intent(this, NewEssentialActivity.class);
                        pingbackIntent.putExtra(PinnedTabViewCommon.TITLE_KEY, "必备");
                        startActivity(pingbackIntent);
                    }
                }
            } else if (null != from && from.equals("Game_Shortcut")) {
                // Only the folder variant of the game shortcut forces tab 0; other values keep the
                // navIndex taken from select_index.
                int inGame = intent.getIntExtra(INTENT_KEY_FROM_GAME_SHORTCUT, -1);
                if (inGame == INTENT_FROM_GAME_FOLDER){
                    navIndex = 0;
                }
            } else if (null != from && from.equals("app_folder_more")) {
                navIndex = 0;
            } else if (null != from && from.equals("gamebox")) {
                String page = intent.getStringExtra("page");
                if (page != null && page.equals("game")) {
                    navIndex = 0;
                }
            } else if (null != from && "notification_permanent_search".equals(from)) {
                //do nothing
            } else if (tabIndex != -1) {
                // Generic path: any resolved sub-tab is posted after 10 ms with the nav index
                // captured here. A non-zero sub-tab also sets mBackToTab1, so back returns to the
                // first tab.
                final int navIndex2 = navIndex;
                final int tabIndex2 = tabIndex;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tabIndex2 != 0)
                            mBackToTab1 = true;
                        SubTabSelectEvent event = new SubTabSelectEvent();
                        event.tabIndex = tabIndex2;
                        event.sSubIndex = sSubIndex;
                        event.navIndex = navIndex2;
                        EventBus.getDefault().post(event);
                    }
                }, 10);
            }

            // A navIndex of -1 (no select_index and no override) selects nothing. Otherwise the
            // bar and the fragment are switched together. mBackToTab1 follows the nav tab here,
            // and the delayed runnable above may later set it to true for a non-zero sub-tab.
            if (navIndex >= 0 && null != navigationTabBar) {
                navigationTabBar.selectTab(navIndex);
                onTabSelectedWithResume(navIndex, isNewIntent);

                mBackToTab1 = navIndex != 0;

                // Positive notify_id values matching the clean-APK or clean-trash notification ids
                // post the matching clean event 200 ms later; other ids are ignored.
                int notifyId = intent.getIntExtra("notify_id", -1);
                if (notifyId > 0) {
                    if (notifyId == R.id.notification_clean_apk) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new ToCleanApkEvent());
                            }
                        }, 200);
                    } else if (notifyId == R.id.notification_clean_trash) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new ToCleanTrashEvent());
                            }
                        }, 200);
                    }
                }
            }
        }
    }

    /**
     * The intent_backtomain value is stored in backtomain whenever the extra is present. Only true
     * forces tab 0 and posts BackToMainEvent; without the extra nothing changes.
     */
    private void handleIntent(Intent intent, boolean isNewIntent) {
        if (intent.hasExtra("intent_backtomain")) {
            backtomain = intent.getBooleanExtra("intent_backtomain", false);
            if (backtomain) {
                navigationTabBar.selectTab(0);
                onTabSelectedWithResume(0, isNewIntent);
                EventBus.getDefault().post(new BackToMainEvent());
            }
        }
    }

    /**
     * Handles a re-delivered intent in this order: back-to-main, tab selection, source handling
     * without first-start logic, then page-view pingbacks. The manage and game jumps are honoured
     * only when the intent also carries a non-empty from extra. mPbFlag is cleared so
     * handleWeatherPingback checks this intent.
     */
    @Override
    protected void onSafeNewIntent(Intent intent) {
        super.onSafeNewIntent(intent);
        handleIntent(intent, true);
        checkSelectedIndex(intent, true);
        initFrom(intent, false);
        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            PBManager.getInstance().recordFrom(from);
            PBManager.getInstance().collectPV(this, from);
            Map<String, String> map = new HashMap<String, String>();
            map.put("from", from);
            PingbackSender.send("mobiletool_pv", map);
            if (intent.getIntExtra(GOTO_MANAGE, -1) == GOTO_MANAGE_VALUE) {
                // tabCount - 1 is the last tab on the bar; for example, a bar with 4 tabs gives
                // index 3.
                int tabIndex = navigationTabBar.tabCount - 1;
                navigationTabBar.selectTab(tabIndex);
                onTabSelectedWithResume(tabIndex, true);
            }
            if (showCmGame){
                if (intent.getBooleanExtra(GOTO_CMGAME, false)){
                    selecteCmGame();
                }
            }
        }
        mPbFlag = false;

        handleWeatherPingback(intent);
        handleAccNotify(intent);
        checkJumpFromBrowser(intent);
    }

    /**
     * Selects id 2, which is the game fragment only because every caller first checked showCmGame.
     */
    private void selecteCmGame() {
        navigationTabBar.selectTab(2);
        onTabSelectedWithResume(2, true);
    }

    public void onQRCodeButtonClicked(View view) {
        startActivity(new Intent(this, BarcodeScannerActivity.class));
    }

    /**
     * Dismisses any guide bubble still shown, sends a click pingback and opens the voice assistant
     * screen.
     */
    public void onVoiceAssistantButtonClicked(View view) {
        if(mVoiceBubbleManager != null) {
            mVoiceBubbleManager.dismiss();
        }
        PingbackSender.send("voice_assistant_button_click");
        Intent intent = new Intent(this, VoiceAssistantActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the permission switch screen and logs entrance action 1. onSafeResume logs action 0
     * each time it shows this button.
     */
    public void onPermissionButtonClicked(View view) {
        Intent intent = new Intent(this, PermissionSwitchActivity.class);
        startActivity(intent);
        permissionSwitchEntrance(1);
    }

    public void permissionSwitchEntrance(int action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", String.valueOf(action));
        PingbackSender.send("permission_switch_entrance",map);
    }

    public void onSearchViewClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        // The hint depends on mIndex, so the search screen starts with the current tab's hot word.
        intent.putExtra("search_hint", SearchHotWords.getInstance().getHint(mIndex));
        startActivity(intent);
    }

    /**
     * Public tab switch for other components. Only ids 0 to 4 pass, so FRAGMENT_APP (12) cannot be
     * reached this way. It goes through onTabSelected, so an open auto-download dialog is
     * dismissed first.
     */
    public void goToTab(int index) {
        if (null != navigationTabBar) {
            if (index >= 0 && index < 5) {
                navigationTabBar.selectTab(index);
                onTabSelected(index);
            }
        }
    }

    /**
     * Listener entry point for the tab bar. It dismisses a resumed auto-download dialog before
     * switching, and passes isNewIntent false so a reshown fragment gets onPageResume.
     */
    @Override
    public void onTabSelected(int id) {
        if (null != mAutoDialog && mAutoDialog.isResumed()) {
            mAutoDialog.dismiss();
            mAutoDialog = null;
        }
        onTabSelectedWithResume(id, false);
    }

    /**
     * Hides every fragment that exists; each hide is committed as its own transaction.
     */
    private void hideAllFragments() {
        if (null != mAppFragment)
            hideFragment(mAppFragment);
        if (null != mGameFragment)
            hideFragment(mGameFragment);
        if (null != mCmGameFragment)
            hideFragment(mCmGameFragment);
        if (null != mRankFragment)
            hideFragment(mRankFragment);
        if (null != mManageFragmentNew)
            hideFragment(mManageFragmentNew);
    }

    /**
     * commitAllowingStateLoss lets the hide go through even after onSaveInstanceState. The cost is
     * that the change may not be restored with the saved state.
     */
    private void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows a fragment and, unless the switch comes from a new intent, calls onPageResume on
     * SafeBaseFragment pages.
     */
    private void showFragment(Fragment fragment, boolean isNewIntent) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        if (fragment != null && fragment instanceof SafeBaseFragment && !isNewIntent) {
            ((SafeBaseFragment) fragment).onPageResume();
        }
    }

    /**
     * Stores the count in LocalPackageManager so later resumes can reapply it, then updates the
     * badge.
     */
    public void onEventMainThread(UpdateNumberEvent event) {
        LocalPackageManager.getInstance().updateNumber = event.updateNumber;
        setUpdateNumber(event.updateNumber);
    }

    /**
     * After the base handling, the running-download count drives the download icon animation.
     */
    @Override
    public void onEventMainThread(RunningDownloadEvent event) {
        super.onEventMainThread(event);
        checkDownloadIconAnim(event.runningDownload);
    }

    /**
     * On the first tab-config failure, registers a connectivity receiver. Once the device is
     * online, the receiver calls initNavIcons and unregisters itself. Later failures do nothing
     * while isTabLoadError stays set.
     */
    public void onEventMainThread(TabConfigErrorEvent event) {
        if (netChangeReceiver == null && !isTabLoadError) {
            isTabLoadError = true;
            netChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (NetworkUtil.isOnline(context)) {
                        initNavIcons();
                        try {
                            // Unregistering throws if the receiver was already removed, for
                            // example in onSafeDestroy. The error is ignored and the field is
                            // cleared anyway.
                            unregisterReceiver(netChangeReceiver);
                        } catch (Exception e) {

                        }
                        netChangeReceiver = null;
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netChangeReceiver, intentFilter);
        }
    }

    /**
     * A positive count shows a number on the bar; 0 or less hides the current count.
     */
    private void setUpdateNumber(int number) {
        if (null != navigationTabBar) {
            if (number > 0) {
                navigationTabBar.setNotify(number);
            } else {
                navigationTabBar.hideCurrentNotifyCount();
            }
        }
    }

    /**
     * Adds a fragment to the full-screen container instead of the tab container. Both callers pass
     * isNewIntent true, so onPageResume runs right after the commit. Returns early when the
     * activity is missing or, on API 17 and later, destroyed.
     */
    private void addFragmentFullScreen(Fragment fragment, boolean isNewIntent) {
        if (null == mActivity) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_fullscr_container, fragment);
        transaction.commitAllowingStateLoss();
        if (isNewIntent && fragment != null && fragment instanceof SafeBaseFragment) {
            LogUtil.d("task_t", "======>add manage fragment ");
            ((SafeBaseFragment) fragment).onPageResume();
        }
    }

    /**
     * Adds a tab page to the regular container and calls onPageResume on it. The destroyed check
     * keeps the transaction from being committed into a dead activity.
     */
    private void addFragment(Fragment fragment) {
        if (null == mActivity) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
        if (fragment != null && fragment instanceof SafeBaseFragment) {
            ((SafeBaseFragment) fragment).onPageResume();
        }
    }

    /**
     * Opens the personal center with this class as the previous page; pingback type 1 marks entry
     * through the avatar.
     */
    public void onLeftViewClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), PersonalCenterActivity.class);
        intent.putExtra("prepage", SliderTabPagerActivity.class.getSimpleName());
        startActivity(intent);
        Map<String, String> map = new HashMap<String, String>();
        int type = 1;//表示点击头像跳转
        map.put("type", String.valueOf(type));
        PingbackSender.send("personal_center_click", map);
    }

    /**
     * Shows the account indicator only when the stored account-entry version differs from the
     * current app version and no user is logged in. In every other case it is set to INVISIBLE,
     * which keeps its layout space.
     */
    private void showOrHideAccountEnterIndicator() {
        View accountIndicator = findViewById(R.id.account_enter_indicator);
        if (Utils.getVersionCode() != PreferenceUtil.getAccountEnterVersionCode(this)
                && AccountManager.INSTANCE.getUser() == null) {
            accountIndicator.setVisibility(View.VISIBLE);
        } else {
            accountIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers with PopStateHelper on every start; onSafeDestroy clears the helper's listener.
     */
    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        PopStateHelper.getInstance().register(this);
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        isIntentOther = true;
    }

    /**
     * Teardown. Releases the network receiver, the icon animation, the ad object and the voice
     * bubble. Unregisters from EventBus and OneKeyManager and resets shared singletons and caches,
     * so the next main-screen launch does not see stale state. The quit time and the quit pingback
     * are recorded last.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (netChangeReceiver != null) {
            try {
                unregisterReceiver(netChangeReceiver);
            } catch (Exception e) {

            }
            netChangeReceiver = null;
        }
        if (mDownloadingIconView != null) {
            mDownloadingIconView.release();
        }
        if (mVoiceBubbleManager != null) {
            mVoiceBubbleManager.dismiss();
        }
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
            mTTNativeExpressAd = null;
        }
        isIntentOther = false;
        AppDetailsManager.getInstance().clear();
        PopStateHelper.getInstance().hide();
        PopStateHelper.getInstance().setListener(null);
        HomeRequestManager.getInstance(this).release();
        EventBus.getDefault().unregister(this);
        OneKeyManager.getInstance().unregister();
        DeviceActivationManager.getInstance().setActive(false);
        MainApplication.setMainActivityQuitTime(System.currentTimeMillis());
        PBManager.getInstance().onQuitMainUI();
        DataBindRecommendCacheHelpler.getInstance().quitMainUI();
        AppManagerController.getInstance().clear();
        DataCacheHelper.getInstance().getManagerHashMap().clear();
        DataCacheHelper.getInstance().setUnknownShown(false);
        SetupHelper.getInstance().setSilent(false);
        RecommendDialogManager.getInstance().reset();
        BindRecommendToastManager.getInstance().save();
        PingbackSender.send("quit_mobiletool");
    }

    /**
     * Runs the one-time setup only on the first resume. On every resume it then refreshes the
     * avatar, account indicator, update badge, one-key prompt, current page, search hint, pop
     * state, self-update dialog and permission button.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        updateUserAvator();

        if (!isResumed) {
            requestHomePageStoragePermission();
            initNavIcons();
            initSingleAppThemeTab();
            initNewsChannel();
            // PopStateHelper supplies the Handler used for the delayed messages below and for
            // posting UI work from background requests, so it must be set before sendRequest and
            // sendAutoDownloadRequest run.
            mHandler = PopStateHelper.getInstance().attach(this);
            NetworkRequest.init(this);
            OneKeyManager.getInstance().register(this);
            PopStateHelper.getInstance().setListener(this);
            checkJumpFromBrowser(getIntent());
            String from = checkFrom(getIntent());
            // checkSelectedIndex runs before handleIntent, so a back-to-main extra overrides any
            // tab it chose.
            checkSelectedIndex(getIntent(), false);
            PBManager.getInstance().recordFrom(from);
            PBManager.getInstance().collectPV(this, from);
            Map<String, String> map = new HashMap<String, String>();
            map.put("from", from);
            PingbackSender.send("mobiletool_pv", map);

            handleIntent(getIntent(), false);

            receiveCountUpdate(true);
            // Launch-intent extras: the game-folder shortcut forces tab 0. Otherwise, GOTO_MANAGE
            // set to 1223 opens the last tab, and GOTO_CMGAME opens id 2 when the game tab is
            // enabled. Unlike in onSafeNewIntent, these do not require a from extra.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getInt(SliderTabPagerActivity.INTENT_KEY_FROM_GAME_SHORTCUT, -1) == INTENT_FROM_GAME_FOLDER) {
                    int tabIndex = 0;
                    navigationTabBar.selectTab(tabIndex);
                    onTabSelected(tabIndex);
                } else {
                    if (bundle.getInt(SliderTabPagerActivity.GOTO_MANAGE, -1) == GOTO_MANAGE_VALUE) {
                        int tabIndex = navigationTabBar.tabCount - 1;
                        navigationTabBar.selectTab(tabIndex);
                        onTabSelected(tabIndex);
                    }
                    if (showCmGame){
                        if (bundle.getBoolean(GOTO_CMGAME, false)){
                            navigationTabBar.selectTab(2);
                            onTabSelected(2);
                        }
                    }
                }
            }

            // initFrom runs with isStart true so channel-based handling can apply; the pop state
            // it sets is read a few lines below.
            initFrom(getIntent(), true);
            // Messages 47 and 790 go to the Handler obtained from PopStateHelper.attach.
            mHandler.sendEmptyMessageDelayed(47, 2000);
            sendRequest();
            sendAutoDownloadRequest();
            int popState = PopStateHelper.getInstance().getPopState();
            // Pop states 2 and 3 come from from_int 3 and 2 in initFrom. They set mOneKeyRelated
            // to 1, so this resume skips the one-key prompt.
            if (popState == 3 || popState == 2) {
                mOneKeyRelated = 1;
            }
            handleAccNotify(getIntent());
            mHandler.sendEmptyMessage(790);
            isResumed = true;
            registerAdmin();
            sendActiveRequest();
        }

        showOrHideAccountEnterIndicator();

        // Example: a normal launch leaves mOneKeyRelated at 0, so the first resume shows one-key
        // (unless it is deferred to tab switches) and stores 2. After a from_int 2 launch the
        // value is 1; it becomes 0 on that resume, and the next resume shows the prompt.
        if (mOneKeyRelated == 0) {
            mOneKeyRelated = 2;

            // When one-key is deferred to tab switches, onTabSelectedWithResume shows it instead.
            if (!showOneKeyWhenTab) {
                OneKeyManager.getInstance().show();
            }
        } else if (mOneKeyRelated == 1) {
            mOneKeyRelated = 0;
        }

        // Reapplies the cached update count, which may have changed while another screen was on
        // top.
        setUpdateNumber(LocalPackageManager.getInstance().updateNumber);

        if (mIndex != 0)
            PreferenceUtil.setOnlyHome(this, 1);

        // Resumes only the visible page. Id 2 resolves to the game or manage fragment by
        // showCmGame, the same way as in pauseCurrentFragment.
        switch (mIndex) {
            case FRAGMENT_GAME:
                if (null != mGameFragment) {
                    onResumeFragment(mGameFragment);
                }
                break;
            case FRAGMENT_RANK:
                if (null != mRankFragment) {
                    onResumeFragment(mRankFragment);
                }
                break;
            case FRAGMENT_CMGAME:
                if (showCmGame){
                    if (null != mCmGameFragment) {
                        onResumeFragment(mCmGameFragment);
                    }
                } else {
                    if (null != mManageFragmentNew) {
                        onResumeFragment(mManageFragmentNew);
                    }
                }
                break;
            case FRAGMENT_MANAGE:
                if (null != mManageFragmentNew) {
                    onResumeFragment(mManageFragmentNew);
                }
                break;
            case FRAGMENT_APP:
                if (null != mAppFragment) {
                    onResumeFragment(mAppFragment);
                }
                break;
        }

        // onSwitch only refreshes the search hint; any failure is swallowed so the rest of the
        // resume continues.
        try {
            if (isIntentOther) {
                onSwitch();
            }
        } catch (Exception e) {

        }
        PopStateHelper.getInstance().show();

        // On the first resume mPbFlag is still false, so the launch intent is checked. After that
        // the flag is already true and this call returns at once.
        handleWeatherPingback(getIntent());

        mPbFlag = true;
        // Checked on every resume, but its preference flags limit the dialog to one showing per
        // trigger.
        handleSelfUpdateDialog();

        LogUtil.d("permissionIcon updated", mPermissionBtn.getVisibility() + "");
        // The permission button stays hidden only when notification access and the call-show
        // feature are both on. Each resume that shows the button logs entrance action 0.
        if (Utils.isNotifyPermissionOpen(this) && PhoneCallSettings.isEnabled(this)) {
            mPermissionBtn.setVisibility(View.GONE);
        } else {
            mPermissionBtn.setVisibility(View.VISIBLE);
            permissionSwitchEntrance(0);
        }
    }

    /**
     * Asks for external storage write access only on API 23 and later, and at most once every
     * three days (3*24*60*60*1000 = 259,200,000 ms). It also requires that the permission is not
     * granted, that downloads go to the default storage path, and that the AppDownload subfolders
     * already hold at least 288 MB (301,989,888 bytes). Only files one folder below AppDownload
     * are counted; files directly inside it are not.
     */
    private void requestHomePageStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        long lastTime = PreferenceUtil.getLong(this, "storage_request_257", 0);
        if (System.currentTimeMillis() - lastTime < 3 * 24 * 60 * 60 * 1000L) {
            return;
        }
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // 0 equals PermissionChecker.PERMISSION_GRANTED, so an already granted permission ends the
        // check.
        if (PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return;
        }
        if (!DownloadPathManager.getInstance(this).getDownloadPath().equals(StorageUtil.getStoragePath())) {
            return;
        }
        File downloadFolder = new File(StorageUtil.getStoragePath(), "AppDownload");
        if (!downloadFolder.exists()) {
            return;
        }
        final long MIN_DOWNLOAD_SIZE = 288 * 1024 * 1024L;
        long downloadSize = 0L;
        File[] fileList = downloadFolder.listFiles();
        if (null == fileList) {
            return;
        }
        for (File file : fileList) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f != null && f.isFile()) {
                            downloadSize += f.length();
                            // The scan stops at the first file that brings the running total to
                            // the limit, so large folders are not fully walked. Example: files of
                            // 200 MB and 100 MB reach 300 MB at the second file and trigger the
                            // request.
                            if (downloadSize >= MIN_DOWNLOAD_SIZE) {
                                ActivityCompat.requestPermissions(this, permissions, 257);
                                // The request time is stored under the same key read above, which
                                // starts the three-day wait.
                                PreferenceUtil.putLong(this, "storage_request_257", System.currentTimeMillis());
                                PermissionNameResolver.resolve(permissions);
                                updateRequestTime();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an activation GET only when mNotFirstLaunch is false. The MAC is appended when it is
     * non-empty and not the placeholder 02:00:00:00:00:00; the URL-encoded manufacturer and model
     * and the IMEI from PBManager are always appended. The response body and any error are
     * ignored.
     */
    private void sendActiveRequest() {
        if (mNotFirstLaunch) {
            return;
        }
        StringBuilder activeBuilder = new StringBuilder(AppConstants.activeUrl);
        String mac = PBManager.getInstance().getMAC();
        if (!TextUtils.isEmpty(mac) && !TextUtils.equals("02:00:00:00:00:00", mac)) {
            activeBuilder.append("&");
            activeBuilder.append("mac=");
            activeBuilder.append(URLEncoder.encode(PBManager.getInstance().getMAC()));
        }
        activeBuilder.append("&");
        activeBuilder.append("mfc=");
        activeBuilder.append(URLEncoder.encode(Build.MANUFACTURER));
        activeBuilder.append("&");
        activeBuilder.append("mode=");
        activeBuilder.append(URLEncoder.encode(Build.MODEL));
        activeBuilder.append("&");
        activeBuilder.append("imei=");
        activeBuilder.append(PBManager.getInstance().mIMEI);
        NetworkRequest.get(activeBuilder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleActiveResponse(response);
            }

            private void handleActiveResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Logged-in users see the avatar with a 30 dp corner radius, plus their avatar image when one
     * is set; otherwise the plain user-center icon is shown.
     */
    private void updateUserAvator() {
        AccountInfo acountInfo = AccountManager.INSTANCE.getUser();
        if (acountInfo != null) {
            mViewAvatar.setVisibility(View.VISIBLE);
            mUserCenterBtn.setVisibility(View.GONE);
            mViewAvatar.setCornerRadius(Utils.dp2px(30.0f));
            if (!TextUtils.isEmpty(acountInfo.avatarUrl))
                mViewAvatar.setImageUrl(acountInfo.avatarUrl, NetworkRequest.getImageLoader());
        } else {
            mUserCenterBtn.setVisibility(View.VISIBLE);
            mViewAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Checks two triggers in order: the data-ready flag, then a flag set from the self-update
     * notification. For the data-ready trigger, a pending lock-screen marker is consumed instead,
     * and the dialog waits for a later resume. A trigger flag is cleared once the dialog has been
     * attempted. A dialog already showing blocks both triggers.
     */
    private void handleSelfUpdateDialog() {
        if (PreferenceUtil.getBoolean(this, "is_data_ready_for_self_update", false)) {//条件满足，弹出开启自更新的对话框
            if (sIsSelfUpdateDialogShowing)
                return;
            if (1 == PreferenceUtil.getIsLockScreenShowed(this, 0)) {//有锁屏弹窗时不展示
                PreferenceUtil.setIsLockScreenShowed(this, 0);
            } else {
                showSelfUpdateDialog();
                PreferenceUtil.putBoolean(this, "is_data_ready_for_self_update", false);
            }
        } else if (PreferenceUtil.getBoolean(this, "is_selfupdate_shown_in_notification", false)) {//由自升级推送进来
            if (sIsSelfUpdateDialogShowing)
                return;
            showSelfUpdateDialog();
            PreferenceUtil.putBoolean(this, "is_selfupdate_shown_in_notification", false);
        }
    }

    /**
     * Builds the dialog from the nvc, nvs, nvd and nvu preferences, creating
     * PopStateHelper.selfUpdateInfo from them only if none exists yet. It returns silently when
     * the message is empty, when nvc or nvs is empty, or when either action is missing. Each
     * button runs its action, clears the showing flag and clears the data-ready preference.
     */
    public void showSelfUpdateDialog() {
        SharedPreferences preference = PreferenceUtil.getPreferences(this);
        final String nvc = preference.getString("nvc", "");
        final String nvs = preference.getString("nvs", "");
        String nvd = preference.getString("nvd", "");
        String nvu = preference.getString("nvu", "");
        if (PopStateHelper.selfUpdateInfo == null) {
            PopStateHelper.selfUpdateInfo = PopStateHelper.getInstance().new SelfUpdateInfo(nvc, nvu, nvs, nvd);
        }
        DialogEntry entry = new DialogEntry();
        entry.title = getString(R.string.newversion_prompt);
        entry.message = PopStateHelper.selfUpdateInfo.message;
        if (null == entry.message || TextUtils.isEmpty(entry.message))
            return;
        entry.canceltext = getString(R.string.cancel);
        entry.downloadtext = getString(R.string.text_update);
        SelfUpdateDialog dialog = new SelfUpdateDialog(this);
        if (!TextUtils.isEmpty(nvc) && !TextUtils.isEmpty(nvs)) {
            dialog.setVersionCode(nvc);
            dialog.setVersionName(nvs);
            dialog.setEntry(entry);
            if (null == PopStateHelper.selfUpdateInfo.downloadAction || null == PopStateHelper.selfUpdateInfo.cancelAction)
                return;
            dialog.setDownloadClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopStateHelper.selfUpdateInfo.downloadAction.onConfirm();
                    sIsSelfUpdateDialogShowing = false;
                    PreferenceUtil.putBoolean(getApplicationContext(), "is_data_ready_for_self_update", false);
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopStateHelper.selfUpdateInfo.cancelAction.onCancel();
                    sIsSelfUpdateDialogShowing = false;
                    PreferenceUtil.putBoolean(getApplicationContext(), "is_data_ready_for_self_update", false);
                }
            });
            try {
                // The flag is set before show and reset if show throws, so a failed show does not
                // block later attempts.
                sIsSelfUpdateDialogShowing = true;
                dialog.show();
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "0");
                PingbackSender.send("beg_for_update", map);
                PreferenceUtil.putBoolean(this, "update_dialog_shown", true);
            } catch (Exception e) {
                sIsSelfUpdateDialogShowing = false;
            }
        }
    }

    /**
     * Sends the weather-notification click pingback when pingback_flag is 2. It then sets mPbFlag,
     * so the same intent is not counted again on the next resume.
     */
    private void handleWeatherPingback(Intent intent) {//天气通知栏点击的pingback
        if (mPbFlag) {
            return;
        }
        int tag = intent.getIntExtra("pingback_flag", 0);
        if (tag == 2) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "1");
            PingbackSender.send("weather_notification_click", map);
        }
        mPbFlag = true;
    }

    /**
     * Defers the recount by 100 ms on the main looper, then updates the icon animation and the
     * download count.
     */
    public void onEventMainThread(DownloadRemoveEvent event) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkDownloadIconAnim(DownloadManager.getInstance().queryDownloadCountStrict());
                refreshDownloadCount();
            }
        }, 100);
    }

    /**
     * Refreshes the download count 100 ms after a package-add event.
     */
    @Override
    public void onEventMainThread(PackageAddEvent event) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDownloadCount();
            }
        }, 100);
    }

    /**
     * Resumes a SafeBaseFragment page and closes a resumed auto-download dialog, so the dialog
     * does not stay over a page that has just come back.
     */
    private void onResumeFragment(Fragment fragment) {
        if (fragment != null && fragment instanceof SafeBaseFragment) {
            ((SafeBaseFragment) fragment).onPageResume();
            if (mAutoDialog != null && mAutoDialog.isResumed()) {
                mAutoDialog.dismiss();
                mAutoDialog = null;
            }
        }
    }

    /**
     * Pauses the page for the current mIndex. It must run before mIndex changes, which is the
     * order onTabSelectedWithResume uses.
     */
    private void pauseCurrentFragment() {
        switch (mIndex) {
            case FRAGMENT_GAME:
                if (null != mGameFragment) {
                    onPauseFragment(mGameFragment);
                }
                break;
            case FRAGMENT_RANK:
                if (null != mRankFragment) {
                    onPauseFragment(mRankFragment);
                }
                break;
            case FRAGMENT_CMGAME:
                if (showCmGame){
                    if (null != mCmGameFragment) {
                        onPauseFragment(mCmGameFragment);
                    }
                } else {
                    if (null != mManageFragmentNew) {
                        onPauseFragment(mManageFragmentNew);
                    }
                }
                break;
            case FRAGMENT_MANAGE:
                if (null != mManageFragmentNew) {
                    onPauseFragment(mManageFragmentNew);
                }
                break;
            case FRAGMENT_APP:
                if (null != mAppFragment) {
                    onPauseFragment(mAppFragment);
                }
                break;
        }
    }

    private void onPauseFragment(Fragment fragment) {
        if (fragment != null && fragment instanceof SafeBaseFragment)
            ((SafeBaseFragment) fragment).onPagePause();
    }

    /**
     * On going to the background, hides the pop state, pauses only the visible page and pauses the
     * video player.
     */
    @Override
    protected void onSafePause() {
        super.onSafePause();
        PopStateHelper.getInstance().hide();
        pauseCurrentFragment();
        HVideoPlayer.pause();
    }

    /**
     * A null uninstalled list means nothing to offer, and the stored lists and title stay
     * unchanged.
     */
    @Override
    public void onDataChange(ArrayList<AppEntry> installedList, ArrayList<AppEntry> uninstalledList) {
        if (null == uninstalledList) {
            return;
        }
        mInstalledList = installedList;
        mUninstalledList = uninstalledList;
        mTextBlueButton.setText(OneKeyManager.getInstance().getTitle());
        showOneKeyDialog();
    }

    /**
     * Adds the one-key dialog fragment under the tag install only if none exists, so repeated data
     * updates or button taps do not stack dialogs. It records the show time in onekey_notify_time.
     * onDataChange must have supplied a non-null uninstalled list first.
     */
    private void showOneKeyDialog() {
        if (null == mUninstalledList) {
            return;
        }
        try {
            if (null == getSupportFragmentManager().findFragmentByTag("install")) {
                OneKeyDialogFragment fragment = OneKeyDialogFragment.newInstance(mInstalledList, mUninstalledList, this);
                getSupportFragmentManager().beginTransaction().add(fragment, "install")
                        .commitAllowingStateLoss();
                OneKeyManager.dialogShown = true;
                PreferenceUtil.getPreferences(getApplicationContext()).edit().putLong("onekey_notify_time", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers device-admin lock-screen setup once ever, keyed on first_show_lockscreen_manage, and
     * only when ScreenTask.canShow allows it. The OK button passes 6 to both the admin and task
     * calls, the same value sent as the from field.
     */
    private void showLockScreenDialog() {
        if (null == mActivity) {
            mActivity = this;
        }
        boolean firstLockdialog = PreferenceUtil.getBoolean(mActivity, "first_show_lockscreen_manage", true);
        if (firstLockdialog) {
            if (null == mScreenTask) {
                mScreenTask = new ScreenTask();
            }
            mAdminManager = AdminManager.getInstance(mActivity);
            if (mScreenTask.canShow(mActivity)) {
                final Map<String, String> map = new HashMap<String, String>();
                map.put("from", String.valueOf(6));
                mLockScreenDialog = new LockScreenDialog(mActivity);
                mLockScreenDialog.setOkClickListen(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdminManager.enable(mActivity, 6);
                        mScreenTask.start(mActivity, 6);
                        PingbackSender.send("device_admin_entry_click", map);
                        mLockScreenDialog.cancel();
                    }
                });
                mLockScreenDialog.show();
                PreferenceUtil.putBoolean(mActivity, "first_show_lockscreen_manage", false);
                PingbackSender.send("device_admin_entry_show", map);
            }
        }
    }

    /**
     * Called when the one-key dialog closes. It retries the bubble and IMEI requests, which return
     * early while one-key is pending. It shows the floating one-key bar unless the user closed it
     * with its close button.
     */
    @Override
    public void onDismiss() {
        requestGuideBubble();
        requestIMEIPermission();
        ClassicPingback.report(75);
        if (OneKeyManager.getInstance().closed) {
            mTextLayout.setVisibility(View.GONE);
        } else {
            mTextLayout.setVisibility(View.VISIBLE);
        }
        PopStateHelper.getInstance().setVisible(true);
    }

    /**
     * Closes the lock-screen dialog once the device is activated.
     */
    public void onEventMainThread(DeviceActivateEvent event) {
        if (null != event && mLockScreenDialog != null) {
            mLockScreenDialog.cancel();
        }
    }

    public void onEventMainThread(CancelBackToMainEvent event) {
        mBackToTab1 = false;
    }

    /**
     * When shortcuts are enabled, schedules the action_create_sc_delay broadcast after the
     * server-configured delay. With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent
     * comes back each time, so cancel then set replaces any earlier alarm. RTC alarms do not wake
     * a sleeping device.
     */
    public void onEventMainThread(ToShortCutEvent event) {
        if (null != event) {
            if (ServerConfig.isShortcutEnable(this)) {
                Intent i = new Intent("action_create_sc_delay");
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                long delay = ServerConfig.getShortcutDelayMillis(this);
                long timeMillis = System.currentTimeMillis() + delay;
                am.cancel(pi);
                am.set(AlarmManager.RTC, timeMillis, pi);
            }
        }
    }

    /**
     * Target-download bubbles appear only on tab ids 0 to 3; FRAGMENT_APP (12) suppresses them.
     */
    public void onEventMainThread(TargetDownloadBubbleEvent event) {
        if (null != event && null != mTargetBubbleManager) {
            if (mIndex < 4) {
                mTargetBubbleManager.show(event.icon, event.name);
            }
        }
    }

    /**
     * With mBackToTab1 set, back returns to tab 0 and, 200 ms later, asks it to show sub-tab 0.
     * Otherwise the base handling runs.
     */
    @Override
    public void onSafeBackPressed() {
        if (mBackToTab1) {
            if (null != navigationTabBar) {
                navigationTabBar.selectTab(0);
                onTabSelected(0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SubTabSelectEvent event = new SubTabSelectEvent();
                        event.tabIndex = 0;
                        EventBus.getDefault().post(event);
                    }
                }, 200);
                mBackToTab1 = false;
            }
        } else {
            super.onSafeBackPressed();
        }
    }

    /**
     * Back is swallowed while video is full screen, and goes to the default handling when it
     * should return to tab 0. Otherwise a first press shows a toast and stores the time, and a
     * second press within 3000 ms tries to exit. The install reminder, a pending red envelope and
     * the clean guide are checked in that order, and the activity finishes only if none applies.
     * Example: presses at 10,000 and 12,500 ms exit, while 10,000 and 13,500 ms only show the
     * toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (HVideoPlayer.isFullScreen()) {
                return true;
            }
            if (mBackToTab1) {
                return super.onKeyDown(keyCode, event);
            }
            long current = System.currentTimeMillis();
            if (current - mBackPressTime < 3000) {
                // Set as soon as an exit is attempted, even if a dialog below keeps the activity
                // open.
                PlayerAppInfoManager.isExiting = true;
                if (!handleNotInstallApp() && !RedEnvelopeHelper.hasPendingEnvelope(this)) {
                    if (com.evrovan.androidtool.shortcut.ShortcutGuideHelper.shouldShowGuide()) {
                        // The guide fragment is added once per tag; if it already exists, nothing
                        // happens and the activity stays open.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("clean_robot_guide");
                        if (null == fragment) {
                            fragment = CleanRobotGuideFragment.newInstance(true);
                            getSupportFragmentManager().beginTransaction().add(fragment, "clean_robot_guide")
                                    .commitAllowingStateLoss();
                            PreferenceUtil.setCleanRobotDialogShowedTime(System.currentTimeMillis());
                        }
                    } else {
                        finishWithoutRetrunCheck();
                    }
                }
            } else {
                Utils.showToast(this, getString(R.string.main_back_toast_str), Toast.LENGTH_SHORT);
                mBackPressTime = current;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On a background thread, refreshes the installed packages and sends them with an update-count
     * request. The response posts UpdateNumberEvent, caches the count, updates the badge through
     * mHandler and passes the count to the weather notification service. Errors are ignored,
     * leaving the badge as it was.
     */
    private void sendRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalPackageManager.getInstance().refreshAllPackage();
                final ArrayList<AppEntry> list = LocalPackageManager.getInstance().getAllApkInfoWithSystemApk();
                UpdateNumberRequest req = new UpdateNumberRequest(AppConstants.versionCheckUrl + "&sdkversion="
                        + Build.VERSION.SDK_INT + FirstLauchTimeUtils.getUrlAppend(),
                        new Response.Listener<Integer>() {
                            @Override
                            public void onResponse(final Integer count) {
                                handleUpdateNumber(count);
                            }

                            private void handleUpdateNumber(final Integer count) {
                                EventBus.getDefault().post(new UpdateNumberEvent(count));
                                LocalPackageManager.getInstance().updateNumber = count;
                                // The bar is changed through mHandler rather than directly, which
                                // keeps the view update on that handler's thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != navigationTabBar) {
                                            if (count > 0) {
                                                navigationTabBar.setNotify(count);
                                            } else {
                                                navigationTabBar.hideNotifyCount();
                                            }
                                        }
                                    }
                                });
                                final int countFinal = count;
                                NotifyWeatherService.updateCount(MobileTools.getInstance(), countFinal);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }, list);
                NetworkRequest.getRequestQueue().add(req);
            }
        }).start();
    }

    /**
     * Runs only on Wi-Fi and at most once per day. It sends the stored book ids as a comma-joined
     * body and queues downloads for returned apps that are not yet installed, marking their books
     * with status 3. If any queued app has a key, an AutoDownloadFragment is shown on the UI
     * thread; otherwise a toast names the first app.
     */
    private void sendAutoDownloadRequest() {
        try {
            if (NetworkUtil.isWifiConnected(this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String today = Utils.getToday();
                        String history = PreferenceUtil.getString(MobileTools.getInstance(), AUTO_DOWNLOAD_CHECK, "");
                        // The day strings are compared as strings. The empty default history sorts
                        // before any non-empty day, so the first check passes; the same day
                        // compares equal and stops the check.
                        if (today.compareTo(history) > 0) {
                            List<String> entries = GameBookDao.getInstance().getBookIds();
                            if (entries == null || entries.isEmpty()) {
                                return;
                            }
                            StringBuilder builder = new StringBuilder();
                            for (String entry : entries) {
                                // Every id is followed by a comma, so ids 12 and 34 give the body
                                // 12,34, with a trailing comma.
                                builder.append(entry + ",");
                            }

                            byte[] body = builder.toString().getBytes();
                            NetworkRequest.post(AppConstants.autoDownloadUrl, body, GameBookData.DownloadData.class,
                                    new Response.Listener<GameBookData.DownloadData>() {
                                        @Override
                                        public void onResponse(GameBookData.DownloadData downloadData) {
                                            handleDownloadData(downloadData);
                                        }

                                        private void handleDownloadData(GameBookData.DownloadData downloadData) {
                                            // The day is recorded on any response, even an empty
                                            // one, so only a failed request lets the check run
                                            // again that day.
                                            PreferenceUtil.getPreferences(MobileTools.getInstance()).edit()
                                                    .putString(AUTO_DOWNLOAD_CHECK, Utils.getToday()).apply();
                                            if (downloadData == null || downloadData.list == null || downloadData.list.size() <= 0) {
                                                return;
                                            }

                                            final List<BookAppEntity> autoDownloadList = new ArrayList<BookAppEntity>();
                                            for (BookAppEntity entity : downloadData.list) {
                                                if (!LocalPackageManager.getInstance().isInstalled(entity.pname)) {
                                                    autoDownloadList.add(entity);
                                                }
                                            }
                                            List<String> keyList = new ArrayList<String>();
                                            if (autoDownloadList.size() > 0) {
                                                String toastName = autoDownloadList.get(0).name;
                                                for (BookAppEntity appEntity : autoDownloadList) {
                                                    DownloadManager.getInstance().add(appEntity.getAppEntry(), null);
                                                    GameBookDao.getInstance().updateStatus(appEntity.gameid, 3);
                                                    if (!TextUtils.isEmpty(appEntity.key)) {
                                                        keyList.add(appEntity.key);
                                                    }
                                                }
                                                // The dialog is used only when at least one queued
                                                // app has a key. It is added once per tag; if one
                                                // already exists, mAutoDialog is cleared instead.
                                                if (keyList.size() > 0) {
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (getSupportFragmentManager().findFragmentByTag("auto_download") == null) {
                                                                mAutoDialog = AutoDownloadFragment.newInstance(getCurPage(), getNaviheight(), autoDownloadList, new AutoDownloadFragment.DismissCallback() {
                                                                    @Override
                                                                    public void onDismiss() {
                                                                        mAutoDialog = null;
                                                                    }
                                                                });
                                                                getSupportFragmentManager().beginTransaction().add(mAutoDialog, "auto_download").commitAllowingStateLoss();
                                                            } else {
                                                                mAutoDialog = null;
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // The toast text starts with the first app's name
                                                    // and gets an extra suffix when more than one app
                                                    // was queued.
                                                    StringBuilder builder = new StringBuilder(toastName);
                                                    if (autoDownloadList.size() > 1) {
                                                        builder.append("等");
                                                    }
                                                    builder.append("重大首发,WIFI下自动为您下载");
                                                    Utils.showToast(SliderTabPagerActivity.this, builder.toString());
                                                }
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                        }
                                    });
                        }
                    }
                }).start();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Request code 1024 carries the device-admin result. RESULT_OK posts DeviceActivateEvent,
     * which closes the lock-screen dialog, and shows a success toast; the pingback type is 1 on
     * success and 0 otherwise.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == 1024) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("from", String.valueOf(1));
            if (resultCode == Activity.RESULT_OK) {
                map.put("type", "1");
                EventBus.getDefault().post(new DeviceActivateEvent());
                Utils.showToast(this, R.string.device_success, Toast.LENGTH_SHORT);
            } else {
                map.put("type", "0");
            }
            PingbackSender.send("device_admin_result", map);
        }
    }

    /**
     * Sends the self-update notification pingback only for update_tag 5.
     */
    public void handleSelfUpdatePingback(Intent intent) {//自升级通知栏点击的pingback
        int tag = intent.getIntExtra("update_tag", 0);
        if (tag == 5) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "2");
            PingbackSender.send("self_update_notify", map);
        }
    }

    /**
     * Collects download tasks with status 110, an APK MIME type, a package not yet installed, a
     * file still on disk and a non-empty name. If any are found and the reminder has been ignored
     * fewer than 3 times, it shows InstallRemindDialog and returns true, which stops the exit.
     */
    private boolean handleNotInstallApp() {
        if (!bShowInstallRemind) {
            return false;
        }
        final int count = PreferenceUtil.getInt(this, IGNORE_APP_INSTALL_REMIND_COUNT, 0);
        if (count >= MAX_IGNORE_APP_INSTALL_REMIND_NUM) {
            return false;
        }
        List<DownloadManager.DownloadTask> tasks = DownloadManager.getInstance().queryAll();
        final List<DownloadManager.DownloadTask> remindTasks = new ArrayList<DownloadManager.DownloadTask>();
        for (DownloadManager.DownloadTask task : tasks) {
            if (task.status == 110 && task.entry != null
                    && "application/vnd.android.package-archive".equalsIgnoreCase(task.entry.getType())
                    && !LocalPackageManager.getInstance().isInstalled(task.entry.getPname())
                    && new File(task.filePath).exists()) {
                DownloadEntry entry = task.entry;
                String entryName = "";
                if (entry != null) {
                    if (entry instanceof AppEntry) {
                        entryName = ((AppEntry) entry).name;
                    } else if (entry instanceof PcDownloadEntry) {
                        entryName = ((PcDownloadEntry) entry).name;
                    }
                }
                // Names are read only from AppEntry and PcDownloadEntry; other entry types end up
                // with an empty name and are skipped.
                if (!TextUtils.isEmpty(entryName)) {
                    remindTasks.add(task);
                }
            }
        }
        if (remindTasks.isEmpty()) {
            return false;
        }
        InstallRemindDialog dialog = new InstallRemindDialog(this, remindTasks);
        dialog.show(new InstallRemindDialog.InstallRemindListener() {
            @Override
            public void onOpenDownload() {
                startActivity(new Intent(SliderTabPagerActivity.this, DownloadActivity.class));
                PreferenceUtil.putInt(SliderTabPagerActivity.this, IGNORE_APP_INSTALL_REMIND_COUNT, 0);
            }

            @Override
            public void onReinstall() {
                // Only AppEntry tasks are reinstalled. When installApk returns false, the app is
                // downloaded again and a toast says so.
                for (DownloadManager.DownloadTask task : remindTasks) {
                    if (task.entry instanceof AppEntry) {
                        AppEntry entry = (AppEntry) task.entry;
                        if (!SetupHelper.getInstance().installApk(entry, task.filePath, false, 1)) {
                            DownloadManager.getInstance().reDownload(entry, null);
                            Utils.showToast(getApplicationContext(), "安装包丢失，正在为您重新下载");
                        }
                    }
                }
                PreferenceUtil.putInt(SliderTabPagerActivity.this, IGNORE_APP_INSTALL_REMIND_COUNT, 0);
            }

            @Override
            public void onIgnore() {
                // Ignoring counts toward the limit of 3 and exits right away.
                PreferenceUtil.putInt(SliderTabPagerActivity.this, IGNORE_APP_INSTALL_REMIND_COUNT, count + 1);
                finishWithoutRetrunCheck();
            }
        });
        dialog.setWidth(Utils.dp2px(292f));
        // Cleared after the dialog is shown, so later back presses in this instance skip the
        // reminder.
        bShowInstallRemind = false;
        return true;
    }

    /**
     * Uses the current tab's searching word, wrapped in the formatted string on screens taller
     * than 1000 pixels. Falls back to the app name when there is no word or the tab id is 4.
     */
    private void refreshSearchHint() {
        final TextView tv = (TextView) findViewById(R.id.search_prompt);
        String hint = getString(R.string.app_name);

        if (mIndex != 4) {
            final String hintStr = SearchHotWords.getInstance().getSearchingWord(mIndex);
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            String formattedHintStr = height > 1000 ? String.format(getString(R.string.search_someone_searching), hintStr) : hintStr;
            hint = TextUtils.isEmpty(hintStr) ? getString(R.string.app_name) : formattedHintStr;
        }

        tv.setHint(hint);
    }

    /**
     * PopStateListener callback, also called from onSafeResume after returning from another
     * screen. Refreshes the hint for tab ids below 4 and ignores failures.
     */
    @Override
    public void onSwitch() {
        try {
            if (mIndex < 4) {
                refreshSearchHint();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts ScreenTask with the splash flag and enables device admin with 1 once ScreenTask
     * reports the permission as granted. The first run ever also sends a pingback saying whether
     * admin is already active.
     */
    private void registerAdmin() {
        NetworkRequest.init(MobileTools.getInstance());
        mAdminManager = AdminManager.getInstance(mActivity);
        mScreenTask = new ScreenTask();
        mScreenTask.setListener(new ScreenTask.ScreenTaskListener() {
            @Override
            public void onGranted() {
                mAdminManager.enable(mActivity, 1);
            }
        });
        mScreenTask.start(mActivity, mhasSplashGuide);
        boolean firstpb = PreferenceUtil.getBoolean(this, "first_show_device_admin_pb", true);
        if (firstpb) {
            Map<String, String> map = new HashMap<String, String>();
            if (mAdminManager.isActive()) {
                map.put("type", "1");
            } else {
                map.put("type", "0");
            }
            PingbackSender.send("device_admin_activity", map);
            PreferenceUtil.putBoolean(this, "first_show_device_admin_pb", false);
        }
    }

    /**
     * Only releases TabInfoManager's state. Called on the first resume and again when connectivity
     * returns after a tab-config error.
     */
    private void initNavIcons() {
        TabInfoManager.getInstance().release();
    }

    /**
     * Asks SingleAppThemeHelper whether to show the theme icon and applies the answer to the tab
     * bar when the callback arrives.
     */
    private void initSingleAppThemeTab() {
        mSingleAppThemeTabManager = new SingleAppThemeHelper(this);
        mSingleAppThemeTabManager.showThemeIcon(new SingleAppThemeHelper.SingleAppThemeCallback() {
            @Override
            public void onResult(boolean shouldShow) {
                navigationTabBar.setSingleAppThemeMode(shouldShow);
            }
        });
    }

    /**
     * After finishing, devices whose manufacturer matches the string below, ignoring case, check
     * notification-permission guidance; all other devices pass the exit to ShortcutHelper.
     */
    @Override
    public void finishWithoutRetrunCheck() {
        super.finishWithoutRetrunCheck();
        if (Build.MANUFACTURER.equalsIgnoreCase("vivo")){
            if (NotificationPermissionUtil.needNotificationPermission(this)){
                NotificationPermissionUtil.isShowLauncherCleanGuide(this);
            }
        } else {
            ShortcutHelper.handleExit(this, "exit");
        }
    }

    /**
     * Central tab switch: pauses the old page, hides every page, then creates or shows the new
     * one. A fragment added for the first time is resumed by the add, while a reshown one is
     * resumed only when isNewIntent is false. The search hint and pop state are refreshed for ids
     * below 4.
     */
    private void onTabSelectedWithResume(int id, boolean isNewIntent) {
        pauseCurrentFragment();
        hideAllFragments();

        if (showOneKeyWhenTab) {
            if (id != 4) {
                OneKeyManager.getInstance().show();
            }
        }

        // mIndex changes only after pauseCurrentFragment, so the pause targets the previous page.
        mIndex = id;
        if (mIndex != 0)
            mBackToTab1 = false;
        if (mIndex != FRAGMENT_GAME)
            PreferenceUtil.setOnlyHome(this, 1);

        if (mIndex < 4) {
            PopStateHelper.getInstance().hide();
            refreshSearchHint();
            PopStateHelper.getInstance().show();
        }

        // On reaching the id returned by getLastIndex, the target bubble hides and any voice
        // bubble is shown again.
        if (this.mIndex == this.getLastIndex()) {
            if (null != mTargetBubbleManager) {
                mTargetBubbleManager.hide();
            }
            if (null != mVoiceBubbleManager) {
                mVoiceBubbleManager.show();
            }
        }

        switch (id) {
            case FRAGMENT_GAME:
                if (null == mGameFragment) {
                    Bundle bundleGame = new Bundle();
                    bundleGame.putBoolean("is_game_tab", true);
                    mGameFragment = Fragment.instantiate(this, AppTabFragment.class.getName(), bundleGame);
                    addFragment(mGameFragment);
                } else {
                    showFragment(mGameFragment, isNewIntent);
                }
                break;
            case FRAGMENT_RANK:
                if (null == mRankFragment) {
                    Bundle bundleRank = new Bundle();
                    // 3495 is passed unchanged to CategoryFragment as its category_type argument.
                    bundleRank.putInt("category_type", 3495);
                    mRankFragment = Fragment.instantiate(this, CategoryFragment.class.getName(), bundleRank);
                    addFragment(mRankFragment);
                } else {
                    showFragment(mRankFragment, isNewIntent);
                }
                break;
            case FRAGMENT_CMGAME:
                if (showCmGame){
                    if (mCmGameFragment == null) {
                        mCmGameFragment = Fragment.instantiate(this, CmGameFragment.class.getName());
                        addFragmentFullScreen(mCmGameFragment, true);
                    } else {
                        showFragment(mCmGameFragment, isNewIntent);
                    }
                    GamePingback.reportOpenGameTab();
                } else {
                    onManagerTabSelected();
                }
                break;
            case FRAGMENT_MANAGE:
                onManagerTabSelected();
                break;
            case FRAGMENT_APP:
                if (null == mAppFragment) {
                    Bundle bundleGame = new Bundle();
                    bundleGame.putBoolean("is_game_tab", false);
                    mAppFragment = Fragment.instantiate(this, AppTabFragment.class.getName(), bundleGame);
                    addFragment(mAppFragment);
                } else {
                    showFragment(mAppFragment, isNewIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Id treated as the last tab: 3 when the game tab is shown, otherwise 2.
     */
    public int getLastIndex() {
        return showCmGame? FRAGMENT_MANAGE : FRAGMENT_CMGAME;
    }

    /**
     * Creates the manage fragment on first use in the full-screen container and, below Android O
     * (API 26), offers the lock-screen dialog. Later selections only show it, and call
     * onPageResume only while isResumed is false.
     */
    private void onManagerTabSelected() {
        if (null == mManageFragmentNew) {
            mManageFragmentNew = Fragment.instantiate(this, SliderMenuFragmentNew.class.getName());
            LogUtil.d("task_t", "======>before add manage fragment ");
            addFragmentFullScreen(mManageFragmentNew, true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                showLockScreenDialog();
            }
        } else {
            showFragment(mManageFragmentNew, isResumed);
        }
    }

    /**
     * Page label passed to AutoDownloadFragment. Id 2 depends on showCmGame, and FRAGMENT_APP or
     * any other id falls back to jp.
     */
    private String getCurPage() {
        String page = "jp";
        switch (mIndex) {
            case FRAGMENT_GAME:
                page = "game";
                break;
            case FRAGMENT_RANK:
                page = "rank";
                break;
            case FRAGMENT_CMGAME:
                page = showCmGame? "cmgame" : "manage";
                break;
            case FRAGMENT_MANAGE:
                page = "manage";
                break;
        }
        return page;
    }

    /**
     * Server switch 0 marks the prompt as done, so it never appears. Switch 1 shows the IMEI
     * dialog once, when no one-key upgrade is pending, and records it before showing.
     */
    private void requestIMEIPermission() {
        if (ServerConfig.getIMEIPermissionSwitch(this) == 0){
            PreferenceUtil.setRequestIMEIPermission(true);
        }
        if (!OneKeyManager.getInstance().isPending() && !PreferenceUtil.isRequestIMEIPermission() && ServerConfig.getIMEIPermissionSwitch(this) == 1){
            PreferenceUtil.setRequestIMEIPermission(true);
            com.evrovan.androidtool.phonecallshow.settings.ImeiPermissionDialog.show(this);
            PingbackSender.send("imei_permission_dialog_show");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 100 logs the IMEI dialog choice, with 0 meaning PERMISSION_GRANTED. Empty results,
        // as when the request is interrupted, send nothing. Other request codes go to the base
        // class.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    if (grantResults[0] == 0) {
                        map.put("type", "1");
                    } else {
                        map.put("type", "0");
                    }
                    PingbackSender.send("imei_permission_dialog_click", map);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A relogin event hides the avatar; the next resume re-evaluates it in updateUserAvator.
     */
    public void onEventMainThread(PersonalCenterFragment.ReloginEvent event) {
        if (mViewAvatar != null) {
            mViewAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Only logs curr_page for debugging.
     */
    public void onEventMainThread(NetDownloadFinishEvent event) {
        LogUtil.d("red_packet_guide", "curr_page : " + curr_page);
    }

    @Override
    public boolean showRationale() {
        return false;
    }

    @Override
    public boolean shouldRequest(String permission) {
        return false;
    }
}
