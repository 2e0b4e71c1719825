/*
 * Runs the launch splash screen: it picks whether a startup ad may show, tries the ad sources in
 * the configured priority order, then opens SliderTabPagerActivity. onCreate runs init at once or
 * after a confirmation dialog; init sends first-launch pingbacks, requests URL shortcuts and calls
 * initSplashAd, which starts loadNextSplashAd. Each source's failure callback calls
 * loadNextSplashAd again to poll the next source from newQueue. When sources run out, are disabled
 * or the device is offline, mStartHomePage is posted on mHandler instead. The flags isStarted,
 * isPaused, isOverTime, noTimer and clicked link the ad callbacks, the skip countdown Timer and
 * the activity lifecycle.
 */
package com.evrovan.androidtool;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bykv.vk.openvk.TTSphObject;
import com.bykv.vk.openvk.TTVfNative;
import com.bykv.vk.openvk.VfSlot;
import com.google.gson.Gson;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.ad.AdReporter;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.ad.TTDownloadListener;
import com.evrovan.androidtool.adimage.model.AdAppEntry;
import com.evrovan.androidtool.adimage.model.AdListResponse;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.channel.ChannelManager;
import com.evrovan.androidtool.classic.pingback.ClassicPingback;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.details.AppDetailsResponse;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.entity.ProgressEntry;
import com.evrovan.androidtool.game.CmGameHelper;
import com.evrovan.androidtool.interfaces.ModuleCallback;
import com.evrovan.androidtool.interfaces.ModuleLayer;
import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.AppInfo;
import com.evrovan.androidtool.model.BannerItem;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.receiver.UrlShortcutAlarmReceiver;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.shortcut.ShortcutChecker;
import com.evrovan.androidtool.shortcut.ShortcutTask;
import com.evrovan.androidtool.shortcut.model.UrlShortcutInfo;
import com.evrovan.androidtool.shortcut.permission.ShortcutPermissionUtil;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppStartup;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.InstallPermissionUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.RequestUrlTable;
import com.evrovan.androidtool.util.ScreenUtil;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.video.WebBrowserAcitivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is its own Volley listener for the YY request sent by request(), so
 * onResponse(SplashInfoList) and onErrorResponse(VolleyError) handle only that source; the other
 * sources use anonymous listeners.
 */
public class SplashDisplayActivity extends SuperBaseActivity implements View.OnClickListener,
        ModuleCallback, Response.ErrorListener, Response.Listener<SplashDisplayActivity.SplashInfoList> {
    /**
     * Intent extra key under which startHomePage passes mIserror to the home screen.
     */
    public static String ERROR = "error";
    /**
     * Pingback page name, also written into curPage of download entries started from an ad click.
     */
    public static final String PAGE = "splash";
    private static final String TAG="SplashActivity";
    private ImageView mSplashPage;
    private TextView skipTime;
    /**
     * Countdown length in seconds. It is static and not final: onResponse overwrites it with a YY
     * item's showTime, and the new value stays for later instances in the same process. It also
     * sets the TT load timeout and the onEvent delay, both as MAX_SPAN * 1000 ms.
     */
    private static int MAX_SPAN = 4;
    /**
     * Set by startTimer; onResume restarts the countdown only after a countdown has run once, so a
     * screen with no countdown gets none on resume.
     */
    private boolean RESUME_TAG=false;
    /**
     * Seconds elapsed in the countdown. It is reset by showCountTxt and hideCountTxt, raised on
     * the Timer thread up to MAX_SPAN, and read on the UI thread in reSetCountTxt.
     */
    private  int count=0;
    /**
     * True when no ad could be requested (offline or the queue ran out); forwarded to the home
     * screen under the ERROR key.
     */
    private boolean mIserror;
    private boolean mHasLoaded;
    /**
     * Request code checked in onActivityResult, which then starts the home screen at once.
     */
    public static final int JUMP_TO_HOME_PAGE= 100;
    /**
     * Set to 2 only in init, when the launch action and the one channel literal there match; sent
     * to the home screen as "has_splash".
     */
    public int mhasSplashGuide=0;
    /**
     * 3 for the main launch action and 0 otherwise, as set by checkFrom; sent as "from_int".
     */
    private int mFromInt=0;
    /**
     * Read once in init: false only when no earlier launch stored the flag, and init stores it
     * right after.
     */
    private boolean mNotFirstLaunch;
    private static final String EVENT_SKIP_SPLASH_CLICK = "skip_splash_click";
    /**
     * Created with the activity on the main thread. Each path that reschedules mStartHomePage
     * removes pending posts first, so at most one delayed start is queued through it.
     */
    protected Handler mHandler = new Handler();
    private Dialog dialog;
    private static final long SKIP_ENABLE_TIME = 1000;
    /**
     * The countdown Timer; its task runs on a background thread. It is null when cleanTimer has
     * run.
     */
    private Timer skipTimer;
    /**
     * Set when the ad's time has run out. onResume starts the home screen if it is set, so an ad
     * that ended while paused still leads home.
     */
    private boolean isOverTime;
    /**
     * While paused, the GDT and TT end callbacks skip startHomePage and leave it to onResume.
     */
    private boolean isPaused;// 是否onPause了
    /**
     * Set once a TT splash view is shown. The countdown then neither restarts on resume nor starts
     * the home screen, because the TT callbacks drive that.
     */
    private boolean noTimer;// 是否不需要start timer
    public static final int API_VERSION = 785;
    /**
     * Type of the YY item on display; reported in the splash_shown and skip-click pingbacks.
     */
    public int splashType;
    private String mFrom;
    /**
     * Set at the start of startHomePage. loadNextSplashAd, onEvent and the TT load callback check
     * it so that late ad results do nothing once the home screen is open.
     */
    private boolean isStarted;
    private boolean isShowHomeWhenInit;// 是否在未初始化完成的时候执行了startHomePage,如果执行了，需要关注初始化完成的时间
    private FrameLayout mSplashContainer;// 开屏广告容器
    private SplashAD mGDTSplashAD;// 广点通开屏广告
    private TTVfNative mTTAdNative;// 穿山甲开屏广告
    /**
     * Ad sources left to try for this launch; loadNextSplashAd removes one with poll() on each
     * call.
     */
    private Deque<AdConfig.AdSource> newQueue;
    /**
     * Splash ad settings: status "0" turns splash ads off, and showLimit caps how many shows a day
     * are allowed.
     */
    private AdConfig adConfigByKey;
    /**
     * Marks that an ad has been clicked, so the click report goes out only for the first click.
     */
    private boolean clicked;// 是否点击过
    private TTSphObject shownAd;// tt当前广告，用于区分onAdShow回调是否是同一个广告的回调
    private static final long SPLASH_TIME_OUT_S = 500;
    /**
     * Fallback delay when the local package list is not ready; the ReadyEvent handled in onEvent
     * may reschedule the start.
     */
    private static final long SPLASH_TIME_OUT = 3000;
    private static final long INTERVAL_NOTIFICATION_LOCK_PROCESS = 15 * 1000L;

    /**
     * The window flags set here are set again in onResume. The layout must be set before init
     * looks up its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //清除状态栏透明度
        Window window = getWindow();
        // From Lollipop on, content is laid out behind a hidden status bar. On KitKat the status
        // bar only becomes translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.layout_activity_splash_main);
        // If the check fails, filing() shows a dialog, and init runs only after its confirm
        // button.
        if (ProcessChecker.check(getApplicationContext())) {
            init();
        } else {
            filing();
        }
    }

    /**
     * Runs on the main thread, either from onCreate or from the dialog's confirm button. It must
     * finish the request-queue setup before any network call below.
     */
    private void init() {
        // The shared request queue is set up before requestBindUrl and the ad requests use it.
        if (NetworkRequest.getRequestQueue() == null) {
            NetworkRequest.init(this);
        }
        // The TT native object must exist before loadNextSplashAd might poll the TT source.
        initTTAdManager();
        AdConfigManager.getInstance().refreshConfig();
        AppStartup.start(this);
        // Despite the getter's name, true means an earlier launch already stored the flag; the
        // first-launch branch below sets it to true.
        mNotFirstLaunch = PreferenceUtil
                .getIsFirstTimeLauch(getApplicationContext());
        // First launch only: send the permission and memory pingbacks, request a shortcut of type
        // 0 and record the base times for later interval checks.
        if (!mNotFirstLaunch) {
            PingbackSender.send("first_time_lauch");
            ShortcutPermissionUtil.checkPermission(this);
            NotificationPermissionUtil.sendPermissionPingback(this);
            // The tag "type" is 1 when the install permission is already granted and 0 when it is
            // not.
            if (InstallPermissionUtil.isSupported()) {
                @SuppressWarnings("unchecked")
                Map<String, String> tags = new HashMap<String, String>();
                if (InstallPermissionUtil.hasPermission(this)) {
                    tags.put("type", 1 + "");
                } else {
                    tags.put("type", 0 + "");
                }
                PingbackSender.send("unknown_first", tags);
            }
            // The threshold is compared with the same value that goes out with a "%" suffix. For
            // example, 42 passes the check and is sent as "42%".
            if (Utils.getAvailMemory() <= 50L) {
                Map<String, String> tags2 = new HashMap<String, String>();
                tags2.put("availMem", Utils.getAvailMemory() + "%");
                tags2.put("totalMem", Utils.getTotalMemory());
                PingbackSender.send("event_low_mem", tags2);
            }
            PreferenceUtil.setIsFirstTimeLauch(getApplicationContext(), true);
            // Type 0 makes createShortCut schedule an alarm after the server's delay rather than
            // create the shortcut at once.
            requestBindUrl(0);
            // These times are the start point for the interval check on later launches.
            PreferenceUtil.setLastLaunchUrlShortcutTime(
                    getApplicationContext(), System.currentTimeMillis());
            PreferenceUtil.setLastCreateUrlTime(this, System.currentTimeMillis());
            String currentVersionCode = "";
            // If the package lookup fails, an empty version code is stored.
            try {
                PackageInfo currentPackageInfo = this.getPackageManager().getPackageInfo(getPackageName(),
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                currentVersionCode = String.valueOf(currentPackageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            PreferenceUtil.setLastVersionCode(getApplicationContext(), currentVersionCode);
        } else {
            // Later launches ask for a type-1 shortcut once the stored interval has passed. With
            // an interval of 2 days (172,800,000 ms) and a last launch at T, a request goes out at
            // T + 172,800,000 or later. Until a type-1 response stores an interval, the value the
            // getter returns is used.
            long interval = PreferenceUtil.getShortcutUrlIntervalTime(this);
            long lastTime = PreferenceUtil.getLastLaunchUrlShortcutTime(this);
            if (System.currentTimeMillis() >= lastTime + interval) {
                requestBindUrl(1);
            }
        }
        // Paired with ClassicPingback.pageEnd(93) in onDestroy.
        ClassicPingback.pageStart(PAGE,93);
        AppInitializer.getInstance().init(getApplicationContext());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.mobiletool.appstore.action.bootfinish.localapp");
        try {
            // For the main launch action, any non-empty channel other than the literal tested here
            // finishes the splash and returns before the views are bound. That literal sets
            // mhasSplashGuide to 2 instead. Exceptions are ignored, so the launch goes on.
            String action=getIntent().getAction();
            if(!TextUtils.isEmpty(action)&&action.equalsIgnoreCase("com.mobiletool.appstore.action.main")){
                String channel= Utils.getChannel();
                if(!TextUtils.isEmpty(channel)&&!TextUtils.equals(channel,"sogouinputgx")) {
                    finish();
                    return;
                }else if(!TextUtils.isEmpty(channel)&&TextUtils.equals(channel,"sogouinputgx")){
                    this.mhasSplashGuide=2;
                }
            }
        } catch (Exception e) {
        }
        // The views are bound only after the early return above, so nothing below runs for a
        // finished splash.
        mSplashPage=findViewById(R.id.splash_page);
        mSplashContainer = findViewById(R.id.splash_container);
        skipTime = findViewById(R.id.skip_time);
        skipTime.setOnClickListener(this);
        // The ad chain starts before checkFrom, but mFrom is read only later, when startHomePage
        // runs.
        initSplashAd();
        new ShortcutTask().execute();
        checkFrom(getIntent());
        PBManager.getInstance();
        // splashType is still 0 here, because a YY item sets it only when its response arrives.
        Map<String,String> splashShown=new HashMap<>();
        splashShown.put("type",Integer.toString(splashType));
        PingbackSender.send("splash_shown",splashShown);
    }

    /**
     * Either starts the ad chain or, if ads are not allowed, schedules the home screen: after 1 s
     * when the package list is ready, otherwise after SPLASH_TIME_OUT while waiting for
     * ReadyEvent.
     */
    private void initSplashAd(){
        adConfigByKey = AdConfigManager.getInstance().getAdConfig("splash");
        // The queue is taken from the priority list of the "splash" config; loadNextSplashAd polls
        // it.
        newQueue = AdConfig.copyPriority(adConfigByKey.priority);
        Log.e(TAG, newQueue.toString());
        // enableShowSplashAd also writes the last-show time, so each call updates that preference.
        // The countdown stays hidden until a source has an ad to display.
        if(enableShowSplashAd() ){
            loadNextSplashAd();
            hideCountTxt();
        }else {
            // Both fallback branches remove pending posts before posting, so only one start is
            // queued. Registering with EventBus lets onEvent react once the package list is ready.
            if (LocalPackageManager.getInstance().isReady()) {
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, Build.MANUFACTURER.equalsIgnoreCase("huawei") ? 1000 : 1000);
            } else {
                isShowHomeWhenInit = true;
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, SPLASH_TIME_OUT);
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            }
            return;
        }
        // mIserror is already true here if the first loadNextSplashAd call found the device
        // offline, since that path returns without scheduling anything; this block then schedules
        // the home screen.
        if (mIserror) {
            if (LocalPackageManager.getInstance().isReady()) {
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, Build.MANUFACTURER.equalsIgnoreCase("huawei") ? 1000 : 1000);
            } else {
                isShowHomeWhenInit = true;
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, SPLASH_TIME_OUT);
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            }
        }
    }

    private void initTTAdManager() {
        //创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdSdkManager.getAdManager().createVfNative(getApplicationContext());

    }

    /**
     * Each source's failure path comes back here, so the sources are tried one at a time in queue
     * order until one shows or the queue is empty.
     */
    private void loadNextSplashAd() {
        if(isStarted)return;
        // Offline only sets the error flag. When this is the first call, initSplashAd's mIserror
        // check then schedules the home screen.
        if(!NetworkUtil.isOnline(SplashDisplayActivity.this)){
            mIserror=true;
            return ;
        }
        // With an empty or null queue, the else branch flags the error and schedules the home
        // screen, as initSplashAd does.
        if(newQueue != null && newQueue.size() >0){
            AdConfig.AdSource adSource = newQueue.poll();
            // A null source or a config status of "0" ends the chain here without posting a start.
            if(adSource == null || TextUtils.equals(adConfigByKey.status,"0"))return;
            // Each case sends an async request whose failure path calls this method again; a
            // source that shows an ad ends the chain.
            switch (adSource){
                case TT:
                    Log.e(TAG,"穿山甲开屏广告请求开始");
                    requestTTAdData();

                    break;
                case QD:
                    Log.e(TAG,"奇点开屏广告请求开始");
                    requestQDAdData();
                    break;
                case YY:
                    Log.e(TAG,"运营开屏广告请求开始");
                    request();
                    break;
                case GDT:
                    Log.e(TAG,"广点通开屏广告请求开始");
                    requestGDT();
                    break;
                // An unhandled source is skipped by recursing. The recursion ends because each
                // poll shortens the queue.
                default:
                    loadNextSplashAd();
                    break;
            }

        }else{
            mIserror=true;
            if (LocalPackageManager.getInstance().isReady()) {
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, Build.MANUFACTURER.equalsIgnoreCase("huawei") ? 1000 : 1000);
            } else {
                isShowHomeWhenInit = true;
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, SPLASH_TIME_OUT);
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            }
        }
    }

    /**
     * 广点通开屏请求
     */
    private void requestGDT() {
        // The request is reported before the fetch; the listener's own fields track dismissal,
        // clicks and time left for this one ad.
        AdReporter.requestGdt("SplashActivity");
        // Each field of the anonymous listener belongs to this GDT ad alone. remainingMillis
        // starts at 1000 and is updated by onADTick.
        mGDTSplashAD = new SplashAD(this, "YOUR_GDT_POS_ID", new SplashADListener() {

            boolean dismissed = false;
            boolean adClicked = false;
            long remainingMillis = 1000;
            // Goes home unless paused; onResume handles the paused case through isOverTime. If
            // more than 1000 ms were left and the ad was not clicked, it counts as a skip; a last
            // tick of 2300 ms, for example, sends a "GDT" skip event.
            @Override
            public void onADDismissed() {
                dismissed = true;
                Log.i(TAG, "onADDismissed() called " + isPaused);
                if(!isPaused)startHomePage();
                if(remainingMillis > 1000 && !adClicked){
                    sendSkipEvent("GDT");
                    adClicked = false;
                }

            }

            // A failed fetch moves on to the next source. runOnUiThread keeps the next request's
            // view work on the main thread.
            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "广点通开屏广告请求失败");
                Log.i(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                        adError.getErrorMsg()));
                mHasLoaded = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadNextSplashAd();
                    }
                });

            }

            // The display raises the stored show count that enableShowSplashAd checks against
            // showLimit.
            @Override
            public void onADPresent() {
                //进入广告页面
                Log.i(TAG, "onADPresent() called");
                AdReporter.showGdt("SplashActivity","");
                mSplashContainer.setBackgroundColor(Color.WHITE);
                int count = PreferenceUtil.getSplashShowCount(SplashDisplayActivity.this);
                PreferenceUtil.setSplashShowCount(SplashDisplayActivity.this,++count);
            }

            @Override
            public void onADClicked() {
                adClicked = true;
                AdReporter.clickGdt("SplashActivity","","");
                Log.i(TAG, "SplashADClicked clickUrl: " +
                        (mGDTSplashAD.getExt() != null ? mGDTSplashAD.getExt().get("clickUrl") : ""));
            }

            // Below 1000 ms left, isOverTime is set so that onResume can go home. A tick that
            // comes after dismissal also starts the home screen when not paused.
            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "onADTick() called with: millisUntilFinished = [" + millisUntilFinished + "]");
                remainingMillis = millisUntilFinished;
                if(millisUntilFinished < 1000){
                    isOverTime = true;
                }
                if(!isPaused && dismissed)startHomePage();

            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "onADExposure() called");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.d(TAG, "广点通开屏广告请求成功");
                AdReporter.responseGdt("SplashActivity");
            }
        });
        // Fetches the ad and shows it in the container; the listener above reports the result.
        mGDTSplashAD.fetchAndShowIn(mSplashContainer);
    }


    /**
     * The dialog cannot be cancelled, and keyListener blocks Back. Confirm stores the flag,
     * initialises the application and then runs init; cancel closes the splash.
     */
    private void filing() {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_filing_point);

        // MainApplication is initialised before init, which relies on the app-wide setup such as
        // the request queue.
        dialog.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                PreferenceUtil.setMiiFilingConfirmed(getApplicationContext(), true);
                /* 点击下一步之后再给MainApplication.getInstance()初始化一下 */
                MainApplication.getInstance().init();

                init();
            }
        });
        // Cancelling finishes the splash without running init, so no ads or pingbacks start.
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                finish();
            }
        });

        // Works together with setCancelable(false), so Back cannot close the dialog.
        dialog.setOnKeyListener(keyListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 弹框的时候，禁止点击back键
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        // Back events with no key repeat are consumed (returns true); every other key is passed
        // on.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Type 0 is sent on first launch and type 1 on later launches once the interval is due.
     * Network errors are ignored, so the shortcut is simply skipped.
     */
    private void requestBindUrl(final int type) {

        // The type is added to the query so the server can tell first and later launches apart.
        NetworkRequest.get(AppConstants.URL_SHORTCUT_LINK + "&type=" + type, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                doLinkResponse(response, type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * The parse reads the "data" field of the response into UrlShortcutInfo. Any parse or runtime
     * error is caught and only printed, so a bad response creates nothing.
     */
    private void doLinkResponse(String response, final int type) {
        try {
            JSONObject js = new JSONObject(response);
            // getString throws if "data" is missing, which the catch below handles.
            String data = js.getString("data");
            Gson gson = new Gson();
            final UrlShortcutInfo urlInfo = gson.fromJson(data, UrlShortcutInfo.class);
            if (urlInfo == null)
                return;
            // Type 1 stores the server's interval and checks again against it. For example,
            // intervalDays 3 gives 3 * 86,400,000 = 259,200,000 ms.
            if (type == 1) {
                long interval = (urlInfo.intervalDays) * 24L * 60 * 60
                        * 1000;
                PreferenceUtil.setShortcutUrlIntervalTime(
                        getApplicationContext(),
                        interval);
                long lastTime = PreferenceUtil.getLastLaunchUrlShortcutTime(getApplicationContext());
                // Stops when the new interval has not yet passed since the last shortcut launch
                // time.
                if (System.currentTimeMillis() < lastTime + interval) {
                    return;
                }
            }
            // The same name and VIEW intent are used for the check here, in createShortCut and in
            // the shortcut itself.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInfo.url));
            boolean isExit = ShortcutChecker.hasShortcut(this, urlInfo.name, intent);
            if (!isExit) {
                ImageLoader mImageLoader = NetworkRequest.getImageLoader();
                // The icon is loaded through Volley's ImageLoader before any shortcut is made.
                mImageLoader.get(urlInfo.iconUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        // ImageLoader may call onResponse first with a null bitmap when the image
                        // is not cached. createShortCut ignores that call and acts on the later
                        // one that has the bitmap.
                        final Bitmap iconBitmap = container.getBitmap();
                        createShortCut(type, urlInfo, iconBitmap);

                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shortcut is checked again because the icon arrives later, and a shortcut may have been
     * created in the meantime.
     */
    private void createShortCut(final int type, final UrlShortcutInfo urlInfo, final Bitmap iconBitmap) {
        // A null bitmap marks the early, uncached call from ImageLoader.
        if (iconBitmap == null)
            return;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlInfo.url));
        if (ShortcutChecker.hasShortcut(this, urlInfo.name, intent)) {
            return;
        }
        // Type 0 schedules an alarm so UrlShortcutAlarmReceiver creates the shortcut later. Type 1
        // creates it at once and records both times.
        switch (type) {
            case 0:
                long timeMillis = System.currentTimeMillis();
                // For example, delaySeconds 30 fires the alarm 30,000 ms after now.
                timeMillis += (long) (urlInfo.delaySeconds) * 1000L;
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent receiver = new Intent();
                receiver.setClass(this, UrlShortcutAlarmReceiver.class);
                receiver.putExtra("name", urlInfo.name);
                receiver.putExtra("url", urlInfo.url);
                receiver.putExtra(
                        "icon",
                        ShortcutChecker.encodeIcon(this, iconBitmap));
                // The request code is the type (0). FLAG_UPDATE_CURRENT replaces the extras of an
                // existing matching PendingIntent rather than adding a second one.
                PendingIntent sender = PendingIntent.getBroadcast(this,
                        type, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                // RTC fires at wall-clock time and does not wake the device; the alarm goes off
                // once the device is awake.
                am.set(AlarmManager.RTC, timeMillis, sender);
                break;
            // Records the times so the next interval check counts from this creation.
            case 1:
                ShortcutChecker.createShortcut(this, urlInfo.name, intent, iconBitmap,
                        false);
                PingbackSender.send("url_shortcut", "create_not_first");
                PreferenceUtil.setLastLaunchUrlShortcutTime(this, System.currentTimeMillis());
                PreferenceUtil.setLastCreateUrlTime(this, System.currentTimeMillis());
                break;
        }
    }

    /**
     * Builds a solid rounded rectangle in the given color.
     */
    private ShapeDrawable getShapeDrawable(int color) {
        // Eight radii are the x and y values of the four corners, all 3 dp.
        float[] radii = new float[8];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = Utils.dp2px(this, 3);
        }
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Posting with 0 delay runs the start after the current message, once any pending start has
     * been removed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == JUMP_TO_HOME_PAGE) {
            mHandler.removeCallbacks(mStartHomePage);
            mHandler.postDelayed(mStartHomePage, 0);
        }
    }

    /**
     * One shared Runnable so removeCallbacks can cancel any pending start, wherever it was posted.
     */
    private Runnable mStartHomePage = new Runnable() {
        @Override
        public void run() {
            startHomePage();
        }

    };

    /**
     * Restores the window flags set in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Clears the pause before the ad-end callbacks are allowed to navigate again.
        isPaused = false;
        // startTimer does not reset count, so a countdown paused at 2 of 4 seconds goes on from 2.
        if(RESUME_TAG && !noTimer){
            startTimer();
        }
        // Handles an ad that ended while the screen was paused.
        if(isOverTime)startHomePage();
    }

    /**
     * cleanTimer also removes any pending start, so a delayed start does not fire in the
     * background.
     */
    @Override
    protected void onPause() {
        isPaused = true;
        // Cancels the countdown and pending starts before the activity loses focus.
        cleanTimer();
        super.onPause();
    }

    /**
     * EventBus calls this handler by its parameter type once the local package list is ready. It
     * acts only if a fallback start was scheduled and the home screen has not opened yet.
     */
    public void onEvent(LocalPackageManager.ReadyEvent event) {
            if (isShowHomeWhenInit && !isStarted) {
                long timeDelayed = 500;
                //如果有广告
                if(enableShowSplashAd()){
                    // With ads allowed, the wait is MAX_SPAN seconds (4000 ms by default) so an ad
                    // can still show; otherwise it is 500 ms. enableShowSplashAd writes the
                    // last-show time again here.
                    timeDelayed = MAX_SPAN * 1000;
                }

                mHandler.removeCallbacks(mStartHomePage);
                mHandler.postDelayed(mStartHomePage, timeDelayed);
            }
    }


    /**
     * Sets mFrom and mFromInt from the intent, then records the source in PBManager.
     */
    private void checkFrom(Intent intent){
        String action=intent.getAction();
        mFrom=intent.getStringExtra("from");
        // The main launch action always gives mFromInt 3, and an empty "from" defaults to the
        // channel literal.
        if(!TextUtils.isEmpty(action)&&action.equalsIgnoreCase("com.mobiletool.appstore.action.main")){

            if(TextUtils.equals("sogouinputgx",mFrom)||TextUtils.equals("sogouinputup",mFrom)){
                mFromInt=3;
            }
            mFromInt=3;
            if(TextUtils.isEmpty(mFrom)) {
                mFrom="sogouinputgx";
                mFromInt=3;
            }

        }else{
            // Other launches default to "Launcher". On first launch from that channel,
            // ChannelManager is switched on.
            if(TextUtils.isEmpty(mFrom)){
                mFrom="Launcher";
            }
            if (!mNotFirstLaunch) {
                String channel = Utils.getChannel();
                if ("sogouinputgx".equals(channel)) {
                    ChannelManager.getInstance().setEnabled(true);
                }
            }
            mFromInt=0;
        }
        // PBManager records the launch source for the pingbacks.
        PBManager.getInstance().recordFrom(mFrom);
    }

    /**
     * Only the source is updated. getIntent() still returns the first intent, so startHomePage
     * forwards that intent's extras and data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same check as onCreate, so the source is read only when init ran.
        if (ProcessChecker.check(getApplicationContext())) {
            checkFrom(intent);
        }
    }

    /**
     * The cleanup runs only on the path where init ran, matching onCreate's check.
     */
    @Override
    protected void onDestroy() {
        // Ends the pingback page started in init and leaves EventBus if onEvent was registered.
        if (ProcessChecker.check(getApplicationContext())) {
            ClassicPingback.pageEnd(93);
            if (EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
            // Clearing the drawable lets the ad image be freed with the activity.
            if(mSplashPage!=null){
                mSplashPage.setImageDrawable(null);
            }
        }
        super.onDestroy();
    }

    /**
     * Stops the countdown before leaving; finish() then clears the timer and any pending start.
     */
    private void startHomePage() {
        // Cancels the countdown task before the home screen starts.
        if (skipTimer != null)
            skipTimer.cancel();
        startHomePage(true);
    }

    /**
     * isFinish is false for the ad-click paths, which open the home screen underneath and then
     * open or install the ad's target themselves.
     */
    public void startHomePage(boolean isFinish) {
        // Set first, so ad results that arrive later are ignored.
        isStarted = true;
        Intent intent = new Intent(this, SliderTabPagerActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        // A browser link's action and data go on to the main screen, which opens what it names.
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setAction(getIntent().getAction());
            intent.setData(getIntent().getData());
        }
        // Sends the game flag on a limited number of launches. With a server limit of 3, launches
        // 1 to 3 carry goto_cmgame and later ones do not.
        if (CmGameHelper.isCmGameEnabled()) {
            int cmgameTimes = PreferenceUtil.getLaunchToCmgameTimes(this);
            // The stored count grows only when the flag is sent.
            if (cmgameTimes < ServerConfig.getCmgameLimit(this)) {
                intent.putExtra("goto_cmgame", true);
                cmgameTimes++;
                PreferenceUtil.setLaunchToCmgameTimes(this, cmgameTimes);
            }
        }
        // These extras tell the home screen the launch source, whether ads failed and whether this
        // was a first launch.
        intent.putExtra("from", mFrom);
        intent.putExtra(ERROR, mIserror);
        intent.putExtra("from_int",mFromInt);
        intent.putExtra("has_splash",mhasSplashGuide);
        intent.putExtra("not_first_launch",mNotFirstLaunch);
        startActivity(intent);
        // Zero animations make the switch from splash to home screen instant.
        overridePendingTransition(0, 0);
        // The splash finishes unless the caller passed false.
        if (isFinish) finish();

    }

    /**
     * cleanTimer runs after super.finish() so that a countdown tick or a pending start cannot open
     * the home screen again.
     */
    @Override
    public void finish() {
        super.finish();
        // Stops the countdown and removes any pending start.
        cleanTimer();
    }

    /**
     * A non-null result must be a String[] of at least four items: url, start time, end time and
     * id. Long.valueOf throws on a non-numeric time.
     */
    @Override
    public void callBack(ModuleLayer.Module moduleName, int resultType, Object result) {
        if (result != null) {
            SharedPreferences.Editor preferences = PreferenceUtil.getPreferences(this).edit();
            // The cast fails for any other result type.
            final String[] tokens = (String[]) result;
            preferences.putString("url", tokens[0]);
            preferences.putLong("ts", Long.valueOf(tokens[1]));
            preferences.putLong("te", Long.valueOf(tokens[2]));
            preferences.putString("id", tokens[3]);
            // apply() writes the preferences in the background and does not report failure.
            preferences.apply();

        }

    }

    /**
     * Progress updates are ignored on this screen.
     */
    @Override
    public void update(ModuleLayer.Module moduleName, ProgressEntry entry) {
    }

    /**
     * The YY request sends the screen size and a density bucket; the response goes to this class's
     * onResponse or onErrorResponse.
     */
    private void request() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Map<String, String> postParams = new HashMap<>();
        // For example, a 1080x1920 screen sends "1080x1920".
        postParams.put("screen",String.format("%1$dx%2$d", dm.widthPixels, dm.heightPixels));
        int densityDpi = dm.densityDpi;
        String dpi;
        // Density of 240 or less gives "l", 480 or more gives "h", and anything between, such as
        // 320 or 420, gives "m".
        if (densityDpi <= 240) {
            dpi = "l";
        } else if (densityDpi >= 480) {
            dpi = "h";
        } else {
            dpi = "m";
        }
        // Appends the density bucket and API_VERSION to the load-screen URL.
        String url = RequestUrlTable.URL_LOAD_SCREEN + "dpi=" + dpi
                + "&iv=" + API_VERSION;
        // Success and failure both go to this activity's own listener methods.
        NetworkRequest.post(url, postParams, SplashInfoList.class, this, this);
       AdReporter.requestYy("SplashActivity");

    }

    /**
     * Asks for one ad on the "splash" position. An empty list or an error moves to the next
     * source.
     */
    private void requestQDAdData(){
        Map<String, String> params = new HashMap<>();
        params.put("iv", String.valueOf(API_VERSION));
        params.put("poskey", "splash");
        params.put("count", "1");
        params.put("imei", PBManager.getInstance().getIMEI());
        // Adds these parameters to the ad-list URL.
        String url = Utils.getUrl(AppConstants.URL_AD_LIST, params);
        NetworkRequest.get(url, AdListResponse.class, new Response.Listener<AdListResponse>() {
            @Override
            public void onResponse(AdListResponse response) {
                // Only the first ad and its first image are used; the request asks for a count of
                // 1.
                if(response != null && response.adList != null && !response.adList.isEmpty()){
                    Log.e(TAG,"闪屏页奇点广告请求成功");
                    final AdAppEntry entry = response.adList.get(0);
                    AdReporter.showQd("SplashActivity",""+entry.creativeId,null);
                    // cleanTimer before showCountTxt leaves one fresh countdown, starting from 0.
                    cleanTimer();
                    showCountTxt();
                    // The QD image fits inside the view with FIT_CENTER; YY images fill it with
                    // CENTER_CROP.
                    showAdImage(entry.imgs.get(0).url, ImageView.ScaleType.FIT_CENTER);
                    // The display is tracked once, when the image is shown.
                    Utils.onTrackSend(entry.impTrackUrls);
                    // Each click goes to clickQDAd; clicked is set after the call, so only the
                    // first click is reported.
                    mSplashPage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickQDAd(entry);
                            clicked = true;
                        }
                    });
                    AdReporter.responseQd("SplashActivity");
                }else{
                    // An empty list counts as a failure and moves to the next source.
                    Log.e(TAG,"闪屏页奇点广告请求返回空");
                    loadNextSplashAd();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error also moves to the next source.
                Log.e(TAG,"闪屏页奇点广告请求出错: "+error.getMessage());
                loadNextSplashAd();
            }
        },false);
        AdReporter.requestQd("SplashActivity");

    }

    /**
     * Loads a TT splash ad sized to the screen. Errors, timeouts and null results move to the next
     * source.
     */
    private void requestTTAdData(){
        int width = ScreenUtil.getScreenWidth(this);
        int height = ScreenUtil.getScreenHeight(this);
        // If the screen size is unknown (0), 1080x1920 is used.
        if(width == 0 || height== 0){
            width = 1080;
            height = 1920;
        }
        // The accepted image height is the screen height minus 100 dp.
        VfSlot vfSlot = new VfSlot.Builder()
                .setCodeId("YOUR_TT_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height - Utils.dp2px(this,100))
                .build();
        // The last argument is the load timeout, MAX_SPAN * 1000 ms (4000 ms by default);
        // onTimeout fires when it passes.
        mTTAdNative.loadSphVs(vfSlot, new TTVfNative.SphVfListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.e(TAG,"穿山甲开屏广告请求错误:"+message+"posID：YOUR_TT_CODE_ID");
                // Errors and timeouts both move to the next source.
                mHasLoaded = true;
                loadNextSplashAd();
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.e(TAG,"穿山甲开屏广告请求超时"+"posID：YOUR_TT_CODE_ID");
                mHasLoaded = true;
                loadNextSplashAd();
            }

            // Called when the load succeeds. A null object, a missing view or an already started
            // home screen passes on to the next source.
            @MainThread
            @Override
            public void onSphVsLoad(final TTSphObject sphObject) {
                Log.e(TAG,"穿山甲开屏广告请求成功"+"posID：YOUR_TT_CODE_ID");
                mHasLoaded = true;
                // A null object moves to the next source before any listener is set.
                if(sphObject == null){
                    Log.e(TAG,"穿山甲返回广告为空"+"posID：YOUR_TT_CODE_ID");
                    loadNextSplashAd();
                    return;
                }
                AdReporter.responseTt("SplashActivity");
                View view = sphObject.getSplashView();
                // If the home screen has already started, the view is not shown and the chain
                // moves on; the listener below is still attached.
                if(view == null || isStarted){
                    Log.e(TAG,"穿山甲开屏广告未正常显示"+"posID：YOUR_TT_CODE_ID");
                    loadNextSplashAd();
                }else{
                    // noTimer hands the timing to the TT callbacks, and cleanTimer removes any
                    // pending start.
                    noTimer = true;
                    cleanTimer();
                    mSplashContainer.setVisibility(View.VISIBLE);
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                }
                // These callbacks count shows, report clicks and go home on skip or time over.
                sphObject.setSplashInteractionListener(new TTSphObject.VfInteractionListener() {
                    @Override
                    public void onClicked(View view, int interactionType) {
                        // Only the first click is reported.
                        if(!clicked){
                            clicked = true;
                            Log.e(TAG,"穿山甲回调onAdClicked"+"posID：YOUR_TT_CODE_ID");
                            AdReporter.clickTt("SplashActivity",""+getTTAdOpenType(interactionType));
                        }

                    }

                    // Each show raises the stored daily count. The show report goes out once per
                    // ad object, which shownAd tracks.
                    @Override
                    public void onShow(View view, int interactionType) {
                        Log.e(TAG,"穿山甲回调onAdShow"+"posID：YOUR_TT_CODE_ID");
                        int count = PreferenceUtil.getSplashShowCount(SplashDisplayActivity.this);
                        PreferenceUtil.setSplashShowCount(SplashDisplayActivity.this,++count);
                        if(sphObject != shownAd){
                            shownAd = sphObject;
                            AdReporter.showTt("SplashActivity",""+getTTAdOpenType(interactionType));
                        }
                        // Removes any pending fallback start so it does not cut the ad short.
                        mHandler.removeCallbacks(mStartHomePage);
                    }

                    // Goes home at once and sends a "TT" skip event.
                    @Override
                    public void onSkip() {
                        Log.e(TAG,"穿山甲回调onAdSkip"+"posID：YOUR_TT_CODE_ID");
                        startHomePage();
                        sendSkipEvent("TT");
                    }

                    // Same rule as GDT: go home unless paused, and onResume handles the paused
                    // case.
                    @Override
                    public void onTimeOver() {
                        isOverTime = true;
                        Log.e(TAG,"穿山甲回调onAdTimeOver"+"posID：YOUR_TT_CODE_ID");
                        if(!isPaused)startHomePage();
                    }
                });
                // Interaction type 4, which getTTAdOpenType maps to VALUE_SIX, gets a download
                // listener.
                if(sphObject.getInteractionType() == 4){
                    sphObject.setDownloadListener(new TTDownloadListener(TAG));
                }

        }},MAX_SPAN * 1000);

        // The request is reported after the load call is made.
        com.evrovan.androidtool.ad.AdReporter.requestTt("SplashActivity");
    }


    /**
     * Shows an image ad in the image view and hides the container used by SDK ads.
     */
    private void showAdImage(final String url, final ImageView.ScaleType scaleType){
        // Skipped when the activity is already destroyed, since Glide cannot load into a dead
        // activity.
        if (!Utils.isDestroy(this)){
            int count = PreferenceUtil.getSplashShowCount(this);
            PreferenceUtil.setSplashShowCount(this,++count);
            mSplashPage.setVisibility(View.VISIBLE);
            mSplashContainer.setVisibility(View.GONE);
            mSplashPage.setScaleType(scaleType);
            // The count was raised above before Glide loads the image.
            Glide.with(this).load(url).into(mSplashPage);

        }
    }

    /**
     * Cancels the countdown Timer and any pending start together.
     */
    private void cleanTimer(){
        if(skipTimer != null){
            skipTimer.cancel();
            skipTimer = null;
        }
        // Removing the pending start keeps a delayed start from firing after the countdown stops.
        mHandler.removeCallbacks(mStartHomePage);
    }


    /**
     * When aBoolean is true, countIn is shown as the seconds left. Otherwise the seconds left are
     * MAX_SPAN - countIn: with MAX_SPAN 4 and countIn 1, the label is "3s 跳过", and countIn 4 gives
     * "0s 跳过". The text changes only while the label is visible.
     */
    public void reSetCountTxt(int countIn,boolean aBoolean) {
        if (skipTime.getVisibility() == View.VISIBLE) {
            // A countIn of 0 shows the plain skip label.
            if(aBoolean){
                if(countIn!=0){
                    skipTime.setText(countIn+"s 跳过");
                }else{
                    skipTime.setText("跳过");
                }
            }else{
                // A countIn above MAX_SPAN also shows the plain skip label.
                if(countIn<=MAX_SPAN){
                    skipTime.setText((MAX_SPAN-countIn) + "s 跳过");
                }else{
                    skipTime.setText("跳过");
                }
            }
        }
    }

    /**
     * Resets and shows the countdown, then starts the Timer.
     */
    private void showCountTxt() {
        count = 0;
        skipTime.setVisibility(View.VISIBLE);
        startTimer();
    }

    /**
     * INVISIBLE keeps the label's layout space, so the screen does not shift when it appears.
     */
    private void hideCountTxt() {
       count = 0;
        skipTime.setVisibility(View.INVISIBLE);
    }

    /**
     * Both overloads send a skip_ad pingback whose "type" tag is the given value.
     */
    private void sendSkipEvent(int value) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + value);
        PingbackSender.send(TAG, "skip_ad", params);
    }

    /**
     * Callers pass the source name, "GDT" or "TT".
     */
    private void sendSkipEvent(String value){
        Map<String, String> params = new HashMap<>();
        params.put("type", value);
        PingbackSender.send(TAG, "skip_ad", params);
    }

    /**
     * Maps TT interaction types 2, 3, 4 and 5 to the AdReporter values NINE, EIGHT, SIX and SEVEN;
     * any other type gives 0.
     */
    private int getTTAdOpenType(int interactionType){
        int type = 0;
        switch (interactionType){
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
     * Returns false when status is "0". Otherwise the daily count is checked against showLimit;
     * shows are counted in the ad callbacks and showAdImage.
     */
    private boolean enableShowSplashAd(){
        // Status "0" returns before the last-show time is written.
        if(TextUtils.equals(adConfigByKey.status, "0")){
            return false;
        }else{
            int adCount = adConfigByKey.showLimit;
            int count;
            boolean enable = true;
            // The last-show time decides whether the stored count still belongs to today.
            long oldLastTime = PreferenceUtil.getLastSplashShowTime(this);
            boolean today = DateUtils.isToday(oldLastTime);
            // Today's count blocks ads only when it is above showLimit: with a limit of 3, a count
            // of 3 still allows an ad and 4 blocks it.
            if (today) {
                count = PreferenceUtil.getSplashShowCount(this);
               if(count > adCount){
                   enable = false;
               }
            }else{
                // On a new day the count starts again at 1.
                PreferenceUtil.setSplashShowCount(this, 1);
            }
            // Written on every call that gets past the status check.
            PreferenceUtil.setLastSplashShowTime(this, System.currentTimeMillis());
            return enable;
        }
    }

    /**
     * Returns true when every character is a digit or '.', so "1.2.3" and the empty string both
     * give true. A null string throws.
     */
    public static boolean isNumeric(String strIn) {
        int sz = strIn.length();
        // The loop scans from the last character to the first and stops at the first character
        // that fails.
        for (int i = sz; --i >= 0; ) {
            char ch = strIn.charAt(i);
            if (!Character.isDigit(ch) && ch != '.') {
                return false;
            }
        }
        return true;
    }

    /**
     * Tags the intent with the splash source and finishes the splash. It does not start the home
     * screen.
     */
    public void startActivityAndBackToMain(Intent intent){
        intent.putExtra("from_f", "splash");
        startActivity(intent);
        finish();
    }

    /**
     * Handles a click on a shown YY item by its type; an empty webUrl does nothing.
     */
    private void clickYYAd(final BannerItem imageItem){
        String url = imageItem.webUrl;
        HashMap<String, String> clickDataMap = new HashMap<>();
        if (url != null && !TextUtils.isEmpty(url)) {
            // Type 3 opens webUrl without a title bar, and type 100 opens it with one.
            if (imageItem.type == 3) {
                clickDataMap.put("type", "1");
                com.evrovan.pingbacktool.PingbackSender.send("splash_page_ad_clicked", clickDataMap);
                mHandler.removeCallbacks(mStartHomePage);
                Intent intent = new Intent(SplashDisplayActivity.this,
                        WebBrowserAcitivity.class);
                intent.putExtra("url_key", url);
                intent.putExtra("if_show_title_bar", false);
                intent.putExtra("from_type", 100);
                startActivityAndBackToMain(intent);
            } else if (imageItem.type == 4) {
                clickDataMap.put("type", "2");
                com.evrovan.pingbacktool.PingbackSender.send("splash_page_ad_clicked", clickDataMap);
                try {
                    // A non-numeric id is caught below, and the click does nothing.
                    long appId = Long.parseLong(url);
                    // This key must match the one written in onResponse.
                    boolean correctAppId = PreferenceUtil.getBoolean(getApplicationContext(), "SplashAcitivity_Appid_Validation_appid_" + appId, false);
                    if (correctAppId) {
                        mHandler.removeCallbacks(mStartHomePage);
                        Intent intent = new Intent(SplashDisplayActivity.this,
                                AppDetailsActivity.class);
                        intent.putExtra("pingback_context_loc", SplashDisplayActivity.PAGE);
                        intent.putExtra("app_id", appId);
                        intent.putExtra("refer_page", SplashActivity.class.getSimpleName());
                        startActivityAndBackToMain(intent);
                    }
                } catch (NumberFormatException e) {

                }
            } else if (imageItem.type == 5) {
                // Type 5 installs or launches the item's app. It does nothing when the package is
                // installed and status is 1.
                clickDataMap.put("type", "5");
                com.evrovan.pingbacktool.PingbackSender.send("splash_page_ad_clicked", clickDataMap);
                final AppInfo appInfo = imageItem.appInfo;
                if (appInfo != null && appInfo.toAppEntry() != null) {
                    // The home screen is started under the app first, and the splash is finished
                    // at the end.
                    if (TextUtils.isEmpty(appInfo.packageName)
                            || !AppUtil.isInstalled(getApplicationContext(), appInfo.packageName) || appInfo.status != 1) {
                        PingbackSender.send("splash", "download_click");
                        mHandler.removeCallbacks(mStartHomePage);
                        // Passing false keeps the splash open until the download or launch below
                        // is handled.
                        startHomePage(false);
                        // Status 0 on an installed app launches it; everything else goes to
                        // install or download.
                        if (AppUtil.isInstalled(getApplicationContext(), appInfo.packageName)
                                && appInfo.status == 0) {
                            PackageManager packageManager = getPackageManager();
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(appInfo.packageName);
                            if (launchIntent != null)
                                startActivity(launchIntent);
                        } else {
                            AppEntry entry = appInfo.toAppEntry();
                            DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownload(entry);
                            // A task with status 110 and a file path is installed from that file
                            // first. If the install returns false, the entry is downloaded again.
                            if (task != null && task.status == 110 && !TextUtils.isEmpty(task.filePath)) {
                                if (!SetupHelper.getInstance().install(entry, task.filePath, false, 1)) {
                                    entry.curPage = PAGE;
                                    entry.prePage = "default";
                                    DownloadManager.getInstance().reDownload(entry, null);
                                    Utils.showToast(getApplicationContext(), appInfo.appName + "正在下载");
                                }
                            } else {
                                entry.curPage = PAGE;
                                entry.prePage = "default";
                                DownloadManager.getInstance().add(entry, null);
                                Utils.showToast(getApplicationContext(), appInfo.appName + "正在下载");
                            }
                        }
                        finish();
                    }
                }

            } else if (imageItem.type == 100) {
                // Type 100 uses the same web screen as type 3, with the title bar shown.
                clickDataMap.put("type", "100");
                com.evrovan.pingbacktool.PingbackSender.send("splash_page_ad_clicked", clickDataMap);
                mHandler.removeCallbacks(mStartHomePage);
                Intent intent = new Intent(SplashDisplayActivity.this, WebBrowserAcitivity.class);
                intent.putExtra("url_key", url);
                intent.putExtra("if_show_title_bar", true);
                intent.putExtra("from_type", 100);
                startActivityAndBackToMain(intent);
            }
        }
    }

    /**
     * Click tracking is sent on every click; the report goes out only while clicked is still
     * false.
     */
    private void clickQDAd(final AdAppEntry entry){
        // Sent before the branch, so every click type is tracked.
        Utils.onTrackSend(entry.clickTrackUrls);
        // Download ads open the home screen underneath, then launch the installed app or install
        // or download it, and then finish the splash.
        if(entry.isDownloadAd() && entry.appInfo != null){
            PingbackSender.send("splash", "download_click");
            // Report type "2" marks the download path.
            if(!clicked){
                AdReporter.clickQd("SplashActivity",""+entry.creativeId, "2");
            }
            mHandler.removeCallbacks(mStartHomePage);
            startHomePage(false);
            // An installed package is launched if it has a launch intent.
            if (AppUtil.isInstalled(getApplicationContext(), entry.appInfo.pkgName)) {
                PackageManager packageManager = getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(entry.appInfo.pkgName);
                if (launchIntent != null)
                    startActivity(launchIntent);
            } else {
                AppEntry appEntry = entry.getAppEntry();
                DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownload(appEntry);
                // Same install-then-download order as the type-5 YY path.
                if (task != null && task.status == 110 && !TextUtils.isEmpty(task.filePath)) {
                    if (!SetupHelper.getInstance().install(appEntry, task.filePath, false, 1)) {
                        appEntry.curPage = PAGE;
                        appEntry.prePage = "default";
                        DownloadManager.getInstance().reDownload(appEntry, null);
                        Utils.showToast(getApplicationContext(), appEntry.name + "正在下载");
                    }
                } else {
                    appEntry.curPage = PAGE;
                    appEntry.prePage = "default";
                    DownloadManager.getInstance().add(appEntry, null);
                    Utils.showToast(getApplicationContext(), appEntry.name + "正在下载");
                }
            }
            // The home screen was already started underneath, so the splash can finish.
            finish();
        }else{
            // A deep link is opened in a new task and reported as "3". If parsing or starting it
            // throws, for example with no matching activity, the web link opens and is reported as
            // "1".
            if(entry.appInfo != null && !TextUtils.isEmpty(entry.appInfo.deepLink)){
                try{
                    Uri uri = Uri.parse(entry.appInfo.deepLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if(!clicked){
                        AdReporter.clickQd("SplashActivity", "" + entry.creativeId, "3");
                    }
                }catch (Throwable t){
                    // The fallback opens the plain web link.
                    openWebAd(entry.link,true);
                    if(!clicked){
                        AdReporter.clickQd("SplashActivity", "" + entry.creativeId, "1");
                    }
                }
            }else{
                openWebAd(entry.link, true);
                if(!clicked){
                    AdReporter.clickQd("SplashActivity", "" + entry.creativeId, "1");
                }
            }
        }
    }


    /**
     * Removes any pending start, opens the URL in the in-app browser and finishes the splash
     * through startActivityAndBackToMain.
     */
    public void openWebAd(String url, boolean ifShowTitleBar){
        mHandler.removeCallbacks(mStartHomePage);
        Intent intent = new Intent(SplashDisplayActivity.this, WebBrowserAcitivity.class);
        intent.putExtra("url_key", url);
        intent.putExtra("if_show_title_bar", ifShowTitleBar);
        intent.putExtra("from_type", 100);
        startActivityAndBackToMain(intent);
    }



    /**
     * Counts up once per second, with the first tick at once. With MAX_SPAN 4, ticks at about 0,
     * 1, 2 and 3 s raise count to 1, 2, 3 and 4, and the home screen starts at about 3 s unless
     * noTimer is set.
     */
    private void startTimer(){
        // Clears any earlier Timer, so only one countdown runs at a time.
        cleanTimer();
        skipTimer = new Timer();
        // TimerTask runs on the Timer's thread, so the label and navigation are passed to the UI
        // thread.
        skipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // count stops at MAX_SPAN, so later ticks keep calling startHomePage until the
                // Timer is cancelled there.
                if(count < MAX_SPAN){
                    count++;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reSetCountTxt(count,false);
                        // With noTimer set, the TT callbacks start the home screen instead.
                        if(count == MAX_SPAN && !noTimer){
                            startHomePage();
                        }

                    }
                });
            }
        },0,1000);

        // Lets onResume restart the countdown after a pause.
        RESUME_TAG = true;
    }

    /**
     * A YY network error moves to the next source.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e(TAG,"闪屏页运营广告请求出错："+error.getLocalizedMessage());
        loadNextSplashAd();
    }

    /**
     * The first item whose time window covers now is shown. Each type-4 item also sends an
     * app-details request whose success stores the flag clickYYAd checks. If no item is shown, the
     * next source loads.
     */
    @Override
    public void onResponse(SplashInfoList response) {
        Log.e(TAG,"闪屏页运营广告请求成功");
        // An empty or null list moves to the next source.
        if (response != null && response.size() > 0) {
            boolean shown = false;
            for (final BannerItem imageItem : response) {
                String url = imageItem.webUrl;
                Map<String, String> params = new HashMap<>();
                // A type-2 item with a URL is skipped and never shown.
                if (!TextUtils.isEmpty(url) && imageItem.type == 2) {
                    continue;
                } else if (imageItem.type == 4) {
                    // app 校验
                    try {
                        // A null or non-numeric id throws NumberFormatException, which is caught,
                        // and the item may still be shown.
                        final long appId=Long.parseLong(url);
                        params.put("iv", String.valueOf(613));
                        PBManager pbManager = PBManager.getInstance();
                        String imei = pbManager.mIMEI;
                        String mac = pbManager.mMac;
                        // The tokens are added only when both values are known. Each value is
                        // encrypted on its own, the token is the encryption of both results
                        // joined, and each is URL-encoded before it is added.
                        if (!TextUtils.isEmpty(imei) && !TextUtils.isEmpty(mac)) {
                            String dencryptImei = encrypt(imei);
                            String dencryptMac = encrypt(mac);
                            String token = encrypt(dencryptImei + dencryptMac);
                            if (!TextUtils.isEmpty(token)) {
                                token = encode(token);
                                params.put("token", token);
                            }
                            if (!TextUtils.isEmpty(dencryptImei)) {
                                dencryptImei = encode(dencryptImei);
                                params.put("etoken", dencryptImei);
                            }
                            if (!TextUtils.isEmpty(dencryptMac)) {
                                dencryptMac = encode(dencryptMac);
                                params.put("mtoken", dencryptMac);
                            }
                        }
                        // The stored flag is written only when the details response has a
                        // non-empty name.
                        params.put("id", String.valueOf(appId));
                        NetworkRequest.get(Utils.getUrl(AppConstants.URL_APP_DETAIL, params),
                                AppDetailsResponse.class, new Response.Listener<AppDetailsResponse>() {
                            @Override
                            public void onResponse(AppDetailsResponse response) {
                                // The flag key includes the app id, so every app is checked on its
                                // own.
                                if(response != null && response.data != null && response.data.name != null && !TextUtils.isEmpty
                                        (response.data.name)){
                                    PreferenceUtil.putBoolean(getApplicationContext(), "SplashAcitivity_Appid_Validation_appid_" +
                                            String.valueOf(appId), true);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                        }, false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // startTime and endTime are compared in seconds since the epoch. An item outside
                // its window is only logged.
                long timeStart = imageItem.startTime;
                long timeEnd = imageItem.endTime;
                // Converts the current time to seconds to match the item's fields.
                long time = System.currentTimeMillis() / 1000;
                // An item outside its window is only logged and not shown.
                if(time < timeStart || time > timeEnd){
                    Log.e(TAG,"闪屏页运营广告请求返回内容不在展示时间内");
                }else if(!shown){
                    // Only the first item in its time window is shown.
                    shown = true;
                    splashType = imageItem.type;
                    // A showTime of 0 or less gives 500 ms. Otherwise it is showTime * 1000 +
                    // 1000, so any positive showTime passes the check below and becomes MAX_SPAN:
                    // showTime 5 gives 6000 ms and a 5-second countdown.
                    long bannerTime = (imageItem.showTime <= 0 ? 500 : imageItem.showTime * 1000 + 1000);
                    // Only a positive showTime turns on the countdown.
                    if (bannerTime > 1 * 1000){
                        MAX_SPAN = imageItem.showTime;
                        cleanTimer();
                        showCountTxt();
                    }
                    // Removes any pending start so the fallback does not cut the item short.
                    mHandler.removeCallbacks(mStartHomePage);
                    String pkgName = imageItem.appInfo != null ? imageItem.appInfo.packageName : "";
                    AdReporter.showYy("SplashActivity",""+imageItem.id,pkgName,imageItem.url);

                    // The YY image fills the view with CENTER_CROP.
                    showAdImage(imageItem.longImage, ImageView.ScaleType.CENTER_CROP);
                    final String finalPkgName = pkgName;
                    // Each click goes to clickYYAd; clicked is set after the call, so only the
                    // first click is reported.
                    mSplashPage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the first click is reported.
                            if (!clicked) {
                                AdReporter.clickYyWithExtra("SplashActivity",imageItem.id+"","0",finalPkgName,imageItem.url);
                            }
                            clickYYAd(imageItem);
                            clicked = true;

                        }
                    });
                    AdReporter.responseYy("SplashActivity");
                }
            }
            // With no item in its time window, the chain moves on to the next source.
            if(!shown){
                loadNextSplashAd();
            }
        }else{
            Log.e(TAG,"闪屏页运营广告请求返回空");
            loadNextSplashAd();
        }
    }

    /**
     * The skip label removes any pending start and posts one at once; the GDT and TT ads use their
     * own skip callbacks.
     */
    @Override
    public void onClick(View v) {
            // Only the skip label is handled here.
            if (v == skipTime) {
                Map<String, String> splashClickMap = new HashMap<>();
                splashClickMap.put("type", Integer.toString(splashType));
                PingbackSender.send(EVENT_SKIP_SPLASH_CLICK, splashClickMap);
                mHandler.removeCallbacks(mStartHomePage);
                mHandler.post(mStartHomePage);
            }
    }

    /**
     * Returns null for empty input or when encoding throws, so onResponse adds only the tokens
     * that encode.
     */
    private String encrypt(String content) {
        String value = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                value = Utils.desEncode("YOUR_KEY", content.getBytes());
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * URL-encodes in UTF-8 and returns null for empty input.
     */
    private String encode(String value) {
        String v = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                v = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {

            }
        }
        return v;
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns null on
     * an IOException and also when the command prints nothing.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Each call starts a new shell process.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            // Closing again in finally does no harm, since closing a BufferedReader that is
            // already closed has no effect.
            input.close();
        } catch (IOException ex) {
            LogUtil.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        // Null when getprop printed nothing.
        return line;
    }

    /**
     * A named subclass keeps BannerItem in its generic superclass, so the class passed to
     * NetworkRequest.post carries the element type, which a plain ArrayList.class cannot.
     */
    public static class SplashInfoList extends ArrayList<BannerItem> implements NonProguard {
    }

}
