/*
 * Drives a charging lock screen by keeping a weakly held lock view fed with a minute-aligned
 * clock, the battery percent, an estimated remaining charge time, notification entries, one
 * recommended item and express ad views. start and stop register and drop the notice/user-present
 * receiver and the home-key watcher, while resume and pause register and drop the battery receiver
 * and the clock ticks. When resume finds no recommendation shown and no fetch running,
 * loadAdConfig builds a queue of ad sources and loadNextAd polls it one source at a time. Each
 * source shows its cached result if the last request is within the configured interval, otherwise
 * requests fresh data, and each failure falls through to the next queued source. Item clicks, home
 * and recent-apps presses and the user-present broadcast all end in quitLock, and shows and clicks
 * are sent as pingbacks.
 */
package com.evrovan.androidtool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.evrovan.androidtool.ad.AdConfig;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.adimage.AdConstants.CleanScene;
import com.evrovan.androidtool.adimage.expressad.AdLoadCallback;
import com.evrovan.androidtool.adimage.expressad.ExpressAdView;
import com.evrovan.androidtool.adimage.expressad.GdtExpressAd;
import com.evrovan.androidtool.error.AdError2;
import com.evrovan.androidtool.classic.pingback.PBReporter;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.lockscreen.LockPrefs;
import com.evrovan.androidtool.lockscreen.LockUtil;
import com.evrovan.androidtool.news.entertain.EntertainDetailsActivity;
import com.evrovan.androidtool.receiver.HomeKeyWatcher;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.SettingManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovan.pingbacktool.PingbackSender;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeLockPresenter implements LockEventListener, HomeKeyWatcher.HomeKeyListener {
    public static final String PREF_NAME = "charge_lock_rec";
    /**
     * Held weakly so the presenter never keeps the view alive; every view call first checks get()
     * for null and silently does nothing once the view is gone.
     */
    private WeakReference<LockView> viewRef;
    private Handler handler;
    /**
     * True between resume and pause; onBeanAdded only reports a show while this is set and the
     * screen is on.
     */
    private boolean viewStarted;
    private BroadcastReceiver batteryReceiver;
    /**
     * The recommendation item currently displayed. While non-null, handleRecResponse ignores new
     * responses and resume does not start a new load; openRecDetail reads its type and idUrl on
     * click.
     */
    private ChargeLockRecResponse.RecItem currentBean;
    private HomeKeyWatcher notifyReceiver;
    private BroadcastReceiver userPresentReceiver;
    /**
     * Time of the last show report from resume; reports closer than 1000 ms apart are dropped.
     */
    private long lastClockTime;
    private Activity activity;
    private ViewGroup container;
    private View ttView = null;
    private View gdtView = null;
    /**
     * Sources still to try in priority order; loadNextAd polls from the front, so each source is
     * tried at most once per loadAdConfig.
     */
    private Deque<AdConfig.AdSource> adQueue;
    private AdConfig adConfig;
    private AdConfig.AdSource currentAdSource;
    /**
     * Set by loadNextAd and cleared either when the queue runs out or 3 seconds after a result is
     * shown (resetAdFetching); resume does not start another load while it is set.
     */
    private boolean fetching;
    /**
     * Charger type from EXTRA_PLUGGED; it selects the fallback rate in calcRemainMinutes.
     */
    int plugged;
    double level;
    double scale;
    /**
     * Evaluated once when the class is initialized and shared by all instances; used only by the
     * capacity-based fallback estimate.
     */
    static double batteryCapacity = BatteryManageActivity.queryBatteryCapacity(MainApplication.getInstance());
    /**
     * Level at which rate measurement began; 0 means not yet recorded. This and the next three
     * fields are all reset whenever the battery is not charging.
     */
    double chargeStartLevel = 0;
    long chargeStartTime = 0;
    long lastLevelChangeTime = 0;
    int levelChangeCount = 0;
    /**
     * Current estimate, counted down once a minute by tickRunnable so the display keeps moving
     * between level changes.
     */
    int remainMinutes = 0;
    /**
     * Static, so a sorted response outlives this presenter and can be reused by showYyRec in a
     * later lock session within the interval.
     */
    private static ChargeLockRecResponse cachedResponse;
    /**
     * Reuse window in seconds, compared against the age of the last saved request time.
     */
    private long adInterval;

    public ChargeLockPresenter(LockView view, ViewGroup container, Activity activity) {
        this.activity = activity;
        this.container = container;
        viewRef = new WeakReference<LockView>(view);
        // Message 10 is the clock tick: each one schedules the next a minute later before
        // refreshing the clock, so ticks continue until pause removes message 10.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 10) {
                    handler.sendMessageDelayed(buildTickMessage(), 60000);
                    refreshClock();
                }
            }
        };
        batteryReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // Kept before overwriting so a level change can be detected; on the first
                    // broadcast it is 0, so that broadcast counts as a change while charging.
                    double prevLevel = level;
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // Rounds half up: level 2 of scale 3 gives 66.67 + 0.5 = 67.17, shown as 67.
                    int percent = (int)(level * 100 / scale + 0.5);
                    // This local shadows the field and stays 0 when not charging, so the view gets
                    // no time estimate then.
                    int remainMinutes = 0;
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        if (prevLevel != level) {
                            levelChangeCount++;
                            lastLevelChangeTime = System.currentTimeMillis();
                            calcRemainMinutes();
                        }
                        // The start point is taken at the second observed change, so the first
                        // broadcast (compared against the initial 0) never becomes the start;
                        // calcRemainMinutes needs a third change before it trusts the measured
                        // rate.
                        if (chargeStartLevel == 0 && levelChangeCount >= 2) {
                            chargeStartLevel = level;
                            chargeStartTime = System.currentTimeMillis();
                        }
                    } else {
                        // Any non-charging status (discharging, full and so on) discards the
                        // measurement and stops the countdown, so the next charge starts from
                        // scratch.
                        chargeStartLevel = 0;
                        chargeStartTime = 0;
                        lastLevelChangeTime = 0;
                        levelChangeCount = 0;
                        ChargeLockPresenter.this.remainMinutes = 0;
                        handler.removeCallbacks(tickRunnable);
                    }

                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        // Prefers the running countdown; once it reaches 0 the estimate is
                        // recomputed, which also restarts the countdown.
                        remainMinutes = ChargeLockPresenter.this.remainMinutes > 0 ? ChargeLockPresenter.this.remainMinutes
                                : calcRemainMinutes();
                    }
                    updateChargeProgress(percent, remainMinutes, status);
                }
            }
        };
    }

    @Override
    public void start() {
        // Guarded by null so repeated start calls register only one receiver; stop clears the
        // field so a later start registers again.
        if (userPresentReceiver == null) {
            userPresentReceiver = new LockscreenReceiver(this);
            IntentFilter filter = new IntentFilter();
            // Custom broadcast carrying a notification to show on the lock screen;
            // LockscreenReceiver turns it into postLockNotice.
            filter.addAction("com.evrovan.mobiletool.lockscreen.notification.post");
            filter.addAction(Intent.ACTION_USER_PRESENT);
            MobileTools.getInstance().registerReceiver(userPresentReceiver, filter);
        }
        registerNotifyReceiver();
        // Drops all stored show times if nothing was saved for over a week.
        RecStore.clearIfExpired();
    }

    @Override
    public void resume() {
        viewStarted = true;
        refreshClock();
        long current = System.currentTimeMillis();
        // Aligns the first tick to the next whole minute: at current % 60000 = 45000 the delay is
        // 15000 ms, after which the handler repeats every 60000 ms.
        handler.sendMessageDelayed(buildTickMessage(), 60000 - current % 60000);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        MobileTools.getInstance().registerReceiver(batteryReceiver, filter);
        boolean requestDataNow = false;
        // No recommendation displayed yet, so a new load is needed unless one is already running.
        if (currentBean == null) {
            requestDataNow = true;
            LogUtil.d("ChargeLockPresenter", "onViewStart");
            if (!fetching) {
                loadAdConfig();
            }
        }
        LockView view = viewRef.get();
        if (view != null) {
            boolean screenOn = isScreenOn2();
            if (screenOn) {
                long now = System.currentTimeMillis();
                if (now - lastClockTime > 1000) {
                    lastClockTime = now;
                    pingbackPage("show");
                    Collection<LockItem> beans = view.getBeans();
                    if (beans != null && !beans.isEmpty()) {
                        if (screenOn) {
                            for (LockItem b : beans) {
                                // loadAdConfig may have just set currentBean from a cached
                                // response; the item matching its id is skipped here and every
                                // other item is reported.
                                if (requestDataNow) {
                                    if (currentBean == null || !b.getMsgId().equals(currentBean.id)) {
                                        pingbackInfo(b, "show");
                                    }
                                    continue;
                                }
                                pingbackInfo(b, "show");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        viewStarted = false;
        // Removes only the clock tick messages; tickRunnable is a separate callback.
        handler.removeMessages(10);
        MobileTools.getInstance().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void stop() {
        if (userPresentReceiver != null) {
            MobileTools.getInstance().unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
        unregisterNotifyReceiver();
    }

    @Override
    public void onBeanAdded(LockItem item) {
        LogUtil.d("ChargeLockPresenter", "onAddBean ");

        if (item == null) {
            return;
        }

        // A new item is reported only if the lock view is started and the screen is on, so items
        // added in the background are not counted as shown.
        if (viewStarted && isScreenOn2()) {
            pingbackInfo(item, "show");
        }
    }

    @Override
    public void onBeanUpdated(LockItem item) {

    }

    @Override
    public void onBeanRemoved(LockItem item) {

    }

    @Override
    public void onBeanClicked(LockItem item) {

        if (item == null) {
            return;
        }

        // Type 2 is a RecBean; the click opens the detail for currentBean rather than reading the
        // clicked item.
        if (item.getType() == 2) {
            openRecDetail();
        } else if (item instanceof AdBean) {
            AdBean ad = (AdBean) item;
            if (ad.intent != null) {
                try {
                    // The stored intent is copied and checked by copyForLaunch; if that check or
                    // the launch throws, the app whose package is in msgId is launched instead.
                    startIntentWithFlag(copyForLaunch(((AdBean) item).intent));
                } catch (Exception e) {
                    try {
                        launchApp(item.getMsgId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else if (ad.actionType == 1) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                try {
                    startIntentWithFlag(phoneIntent);
                } catch (Exception e) {
                    try {
                        launchApp(item.getMsgId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (ad.actionType == 2) {
                Intent msgIntent = new Intent(Intent.ACTION_MAIN);
                msgIntent.setType("vnd.android-dir/mms-sms");
                try {
                    startIntentWithFlag(msgIntent);
                } catch (Exception e) {
                    try {
                        launchApp(item.getMsgId());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    launchApp(item.getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Runs for every non-null item, so the lock closes and the click is reported even if no
        // activity could be started.
        quitLock();
        pingbackInfo(item, "click");
    }

    @Override
    public void onHomePressed() {
        quitLock();
    }

    @Override
    public void onRecentappsPressed() {
        quitLock();
    }

    /**
     * Creates at most one watcher; this presenter receives its home and recent-apps callbacks.
     */
    public void registerNotifyReceiver() {
        if (notifyReceiver == null) {
            notifyReceiver = new HomeKeyWatcher(MobileTools.getInstance());
            notifyReceiver.setListener(this);
            notifyReceiver.start();
        }
    }

    public void unregisterNotifyReceiver() {
        if (notifyReceiver != null) {
            // The listener is detached before stopping so no callback reaches the presenter after
            // unregistering.
            notifyReceiver.setListener(null);
            notifyReceiver.stop();
            notifyReceiver = null;
        }
    }

    private boolean isScreenOn2() {
        PowerManager pm = (PowerManager) MobileTools.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    private void openRecDetail() {
        if (currentBean == null)
            return;
        // Type 1 opens app details with a numeric id parsed from idUrl, left at 0 if it does not
        // parse; type 3 opens idUrl as a web page; any other type opens the entertainment detail
        // for idUrl.
        if (currentBean.type == 1) {
            long id = 0;
            try {
                id = Long.parseLong(currentBean.idUrl);
            } catch (Exception e) {
            }
            Intent intent = new Intent(MobileTools.getInstance(), AppDetailsActivity.class);
            intent.putExtra("app_id", id);
            intent.putExtra("refer_page", ChargeLockActivity.class.getSimpleName());
            intent.putExtra("auto_download", true);
            intent.putExtra("from_f", ChargeLockActivity.class.getSimpleName());
            intent.putExtra("back_to_main_tab", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MobileTools.getInstance().startActivity(intent);
        } else if (currentBean.type == 3) {
            Intent i = new Intent(MobileTools.getInstance(), WebPushActivity.class);
            i.putExtra("url", currentBean.idUrl);
            i.putExtra("is_unlock", true);
            i.putExtra("refer_page", ChargeLockActivity.class.getSimpleName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MobileTools.getInstance().startActivity(i);
        } else {
            EntertainDetailsActivity.navigationUnlock(MobileTools.getInstance(), currentBean.idUrl, 0, ChargeLockActivity.class.getSimpleName());
        }
    }

    /**
     * Returns without starting anything if the package is not installed or has no launcher
     * activity; otherwise starts the first matching launcher activity in a new task.
     */
    private void launchApp(String pkgName) {
        PackageInfo pi = null;
        try {
            pi = MobileTools.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> resolveList = MobileTools.getInstance().getPackageManager().queryIntentActivities(resolveIntent, 0);
        if (resolveList == null || resolveList.isEmpty()) {
            return;
        }
        ResolveInfo resolveinfo = resolveList.iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);
            launchIntent.setComponent(cn);
            MobileTools.getInstance().startActivity(launchIntent);
        }
    }

    /**
     * Static with a weak reference so the registered receiver does not keep the presenter alive;
     * broadcasts arriving after the presenter is collected are ignored.
     */
    private static class LockscreenReceiver extends BroadcastReceiver {
        WeakReference<ChargeLockPresenter> presenterRef;

        public LockscreenReceiver(ChargeLockPresenter presenter) {
            presenterRef = new WeakReference<ChargeLockPresenter>(presenter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.evrovan.mobiletool.lockscreen.notification.post".equals(action)) {
                // Package name and notice text are required; action_intent may be absent, and
                // pkg_type defaults to 0, which makes a click fall back to launching the app.
                if (intent.hasExtra("pkg_name") && intent.hasExtra("notice")) {
                    String pkgName = intent.getStringExtra("pkg_name");
                    String notice = intent.getStringExtra("notice");
                    Intent actionIntent = intent.getParcelableExtra("action_intent");
                    int actionType = intent.getIntExtra("pkg_type", 0);
                    if (pkgName != null && notice != null) {
                        ChargeLockPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            presenter.postLockNotice(pkgName, actionIntent, notice, actionType);
                        }
                    }
                }
            } else {
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    // Closes the lock on user present only while the lock feature is enabled.
                    if (LockUtil.isLockEnabled(context)) {
                        ChargeLockPresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            presenter.quitLock();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the config stored under "report_lock", builds the source queue from its priority list
     * and starts with the first source.
     */
    private void loadAdConfig() {
        LogUtil.d("ChargeLockPresenter", "processRecommend");
        adConfig = AdConfigManager.getInstance().getAdConfig("report_lock");
        adQueue = AdConfig.copyPriority(adConfig.priority);
        LogUtil.d("ChargeLockPresenter", "请求优先级 ： " + adQueue);
        loadNextAd();
    }


    /**
     * Decrements the estimate once a minute and stops rescheduling at 0; calcRemainMinutes cancels
     * and restarts it with each new estimate.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainMinutes > 0) {
                remainMinutes--;
                handler.postDelayed(tickRunnable, 60000);
            }
        }
    };

    private Message buildTickMessage() {
        Message message = Message.obtain();
        message.what = 10;
        return message;
    }

    /**
     * A parsed response goes to RecResponseListener.dispatchRec; a network error here goes to the
     * anonymous listener, which moves to the next source.
     */
    private void requestRecommend() {
        String url = AppConstants.CHARGE_LOCK_REC_URL;
        NetworkRequest.get(url, ChargeLockRecResponse.class, new RecResponseListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求失败 onErrorResponse " + err.getMessage());
                loadNextAd();
            }
        }, false);

    }

    private void refreshClock() {
        LockView view = viewRef.get();
        if (view != null) {
            Date now = new Date();
            // The "kk" pattern gives hours 1 to 24, so the midnight hour formats as "24:05"; it is
            // rewritten to "00:05".
            SimpleDateFormat sf = new SimpleDateFormat("kk:mm");
            String clock = sf.format(now);
            if (clock.startsWith("24")) {
                clock = "00" + clock.substring(2);
            }
            view.setCurrentTime(clock);
            SimpleDateFormat sf2 = new SimpleDateFormat("MM月dd日 E");
            view.setCurrentDate(sf2.format(now));
        }
    }

    /**
     * Holds the presenter weakly so a slow response does not keep it alive; results for a
     * collected presenter are dropped.
     */
    public static class RecResponseListener implements Response.ErrorListener, Response.Listener {
        WeakReference<ChargeLockPresenter> presenterRef;

        public RecResponseListener(ChargeLockPresenter presenter) {
            presenterRef = new WeakReference<ChargeLockPresenter>(presenter);
        }

        @Override
        public void onResponse(Object response) {
            dispatchRec((ChargeLockRecResponse) response);
        }

        public void dispatchRec(ChargeLockRecResponse res) {
            ChargeLockPresenter presenter = presenterRef.get();
            // A null response or an empty list is treated like a failure and advances to the next
            // source.
            if (res == null || res.list == null || res.list.size() <= 0) {
                LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求 onResponse 没有数据");
                if (presenter != null) {
                    presenter.loadNextAd();
                }
                return;
            }
            if (presenter != null) {
                LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求 onResponse");
                presenter.onRecReceived(res);
            }
        }

        @Override
        public void onErrorResponse(VolleyError err) {

            ChargeLockPresenter presenter = presenterRef.get();
            if (presenter != null) {
                LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求失败 onErrorResponse ");
                presenter.loadNextAd();
            }
        }
    }

    /**
     * The level argument here is the rounded percent, not the raw level.
     */
    private void updateChargeProgress(int level, int remainMinutes, int status) {
        LockView view = viewRef.get();
        if (view != null) {
            view.setChargeProgress(level, remainMinutes, status);
        }
    }

    // Estimates the remaining charge time in minutes, from the observed charge rate once
    // enough level changes are seen, otherwise from the battery capacity and charger type.
    private int calcRemainMinutes() {
        int rm = 0;
        if (levelChangeCount >= 3 && chargeStartLevel > 0) {
            // Extrapolates the observed rate: from level 50 at the start to 60 after 20 minutes
            // with scale 100, (100 - 60) / (60 - 50) × 20 gives 80 minutes.
            double avg = (scale - level) / (level - chargeStartLevel) * (lastLevelChangeTime - chargeStartTime) / 1000.0 / 60.0;
            rm = (int) avg;
        } else {
            int multiply;
            // Fallback estimate from capacity, remaining fraction and a rate chosen by charger
            // type: capacity 3000 at level 40 of 100 on AC gives 3000 × 60 × 60 / 100 / 1000 = 108
            // minutes.
            if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
                multiply = 1000;
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                multiply = 500;
            } else {
                multiply = 300;
            }
            double hour = batteryCapacity * (scale - level) * 60.0 / scale / multiply;
            rm = (int) hour;
        }
        // Stores the estimate and restarts the one-minute countdown, replacing any pending tick.
        remainMinutes = rm;
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 60000);
        return rm;
    }

    private void postLockNotice(String packagename, Intent intent, String title, int actionType) {
        // Notices are shown only on API 18 or later and when the lock message setting is on (true
        // if never set).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && SettingManager.isLockMsgSwitchOn(MobileTools.getInstance(), true)) {
            new AsyncTask<Void, Void, Drawable>() {

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                protected Drawable doInBackground(Void... params) {
                    Drawable icon = null;
                    try {
                        // The icon is loaded on a background thread; a package that is not found
                        // yields a null icon but the entry is still posted.
                        icon = MobileTools.getInstance().getPackageManager().getApplicationIcon(packagename);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return icon;
                }

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                protected void onPostExecute(Drawable icon) {
                    postBean(icon);
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                protected void postBean(Drawable icon) {
                    AdBean bean = new AdBean();
                    bean.icon = icon;
                    bean.title = title;
                    Date now = new Date();
                    // Uses the same 24-to-00 hour rewrite as refreshClock for the entry's time.
                    SimpleDateFormat sf = new SimpleDateFormat("kk:mm");
                    String clock = sf.format(now);
                    if (clock.startsWith("24")) {
                        clock = "00" + clock.substring(2);
                    }
                    bean.time = clock;
                    // The package name doubles as the message id; it is the launchApp fallback
                    // target and the key used by isSameType.
                    bean.msgId = packagename;
                    if (intent != null) {
                        bean.intent = intent;
                    }
                    bean.actionType = actionType;
                    showBean(bean);
                }
            }.execute();
        }
    }

    /**
     * Notification entry shown on the lock screen, reported with type 1 and subtype 100.
     */
    public static class AdBean implements LockItem {

        public Drawable icon;

        public String time;

        private String msgId;

        private Intent intent;

        private int actionType;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public int getSubType() {
            return 100;
        }

        @Override
        public boolean isSameType(LockItem item) {
            // Two entries match when both are type 1 with the same package name, so a later notice
            // from the same app matches an earlier one.
            return getType() == item.getType() && msgId.equals(item.getMsgId());
        }

        @Override
        public String getMsgId() {
            return msgId;
        }

        public String title;
    }

    /**
     * Gson-mapped body of the recommendation request; handleRecResponse checks each item's fields
     * before showing it.
     */
    public static class ChargeLockRecResponse implements NonProguard {

        @SerializedName("list")
        public List<RecItem> list;

        public static class RecItem implements Serializable {
            @SerializedName("id")
            public String id;

            @SerializedName("type")
            public int type;

            @SerializedName("sub_title")
            public String subTitle;

            @SerializedName("id_url")
            public String idUrl;

            @SerializedName("title")
            public String title;

            @SerializedName("img_url")
            public String imgUrl;

            @SerializedName("rank")
            public int rank;

            /**
             * Seconds since the epoch; handleRecResponse multiplies both bounds by 1000 before
             * comparing with the current time.
             */
            @SerializedName("use_time_s")
            public long useStart;

            @SerializedName("use_time_e")
            public long useEnd;

            @SerializedName("button")
            public String button;

            @SerializedName("pname")
            public String pkgName;
        }
    }

    /**
     * Recommendation entry, reported with type 2; its type field holds the item's image URL and
     * subType holds the server's item type.
     */
    public static class RecBean implements LockItem {

        public String type;

        public String title;

        public String subTitle;

        public String button;

        public String msgId;

        public String pkgName;

        public int subType;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public int getSubType() {
            return subType;
        }

        @Override
        public boolean isSameType(LockItem item) {
            // Any two type-2 entries match regardless of id.
            return getType() == item.getType();
        }

        @Override
        public String getMsgId() {
            return msgId;
        }
    }

    /**
     * Per-item show times kept in the "charge_lock_rec" preferences, plus a "last_update_time" key
     * used to expire the whole store.
     */
    public static class RecStore {

        public static final long WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;

        public static void saveUpdateTime(String id, long time) {
            if (id == null) {
                return;
            }
            // Saving a show time also refreshes last_update_time, so the store expires only after
            // a week with no saves.
            getPrefs(MobileTools.getInstance()).edit().putLong(id, time).putLong("last_update_time", System.currentTimeMillis()).commit();
        }

        public static long getUpdateTime(String id) {
            if (id == null) {
                return 0;
            }
            return getPrefs(MobileTools.getInstance()).getLong(id, 0);
        }

        public static void clearIfExpired() {
            SharedPreferences prefs = getPrefs(MobileTools.getInstance());
            long now = System.currentTimeMillis();
            // A missing key defaults to now, giving a difference of 0, so a fresh store is never
            // cleared.
            long lastUpdate = prefs.getLong("last_update_time", now);
            if (now - lastUpdate > WEEK_MILLIS) {
                prefs.edit().clear().commit();
            }
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    private void onRecReceived(ChargeLockRecResponse res) {
        // Sorts ascending by rank so handleRecResponse tries lower rank values first.
        Collections.sort(res.list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRank((ChargeLockRecResponse.RecItem) lhs, (ChargeLockRecResponse.RecItem) rhs);
            }

            public int compareRank(ChargeLockRecResponse.RecItem i1, ChargeLockRecResponse.RecItem i2) {
                return i1.rank - i2.rank;
            }
        });

        // Caching the response and saving the request time lets showYyRec reuse it without a
        // network call while within the interval.
        cachedResponse = res;
        LockPrefs.saveRequestTime(MobileTools.getInstance(), System.currentTimeMillis());
        LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求 onReceiveRec");
        handleRecResponse(res);
    }

    private void handleRecResponse(ChargeLockRecResponse res) {
        // Only one recommendation is shown per session, so later responses are ignored once one is
        // displayed.
        if (currentBean != null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (ChargeLockRecResponse.RecItem item : res.list) {
            // Items naming an already installed package are skipped.
            if (!TextUtils.isEmpty(item.pkgName) && AppUtil.isAppInstalled(MobileTools.getInstance(), item.pkgName)) {
                continue;
            }
            LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求 handleRecResponse");
            // Shows the first item, in rank order, that was not shown in the last week (an unknown
            // id reads as 0), is inside its use window and has both a title and a subtitle.
            if (now - RecStore.getUpdateTime(item.id) > RecStore.WEEK_MILLIS && now > item.useStart * 1000 && now < item.useEnd * 1000
                    && !TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.subTitle)) {
                RecStore.saveUpdateTime(item.id, now);
                RecBean b = new RecBean();
                b.type = item.imgUrl;
                b.title = item.title;
                b.subTitle = item.subTitle;
                b.button = item.button;
                b.msgId = item.id;
                b.subType = item.type;
                b.pkgName = item.pkgName;
                showBean(b);
                currentBean = item;
                break;
            }
        }
        resetAdFetching();
        // No item qualified, so the next source is tried.
        if (currentBean == null) {
            loadNextAd();
        }
    }

    private void showBean(final LockItem bean) {
        LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求 showData");
        // Results arrive from network and AsyncTask callbacks, so the view update is posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LockView lockView = viewRef.get();
                if (lockView != null) {
                    lockView.addBean(bean);
                }
            }
        });
    }

    private void quitLock() {
        LockView view = viewRef.get();
        if (view != null) {
            view.quit();
        }
    }

    private void pingbackPage(String action) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("action", action);
        PingbackSender.send("charge_lock_page", values);
    }

    private void pingbackInfo(LockItem item, String action) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("type", Integer.toString(item.getType()));
        values.put("sub_type", Integer.toString(item.getSubType()));
        values.put("msg_id", item.getMsgId());
        values.put("action", action);
        PingbackSender.send("charge_lock_information", values);
    }

    private void startIntentWithFlag(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobileTools.getInstance().startActivity(intent);

    }

    /**
     * Copies the intent, clears its selector and clip data and removes the URI read and write
     * grant flags, then throws ActivityNotFoundException unless at least one activity resolves and
     * every resolved activity is exported; onBeanClicked catches this and falls back to launchApp.
     */
    private Intent copyForLaunch(Intent source) {
        Intent intent = new Intent(source);
        intent.setSelector(null);
        intent.setClipData(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        List<ResolveInfo> targets = MobileTools.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (targets == null || targets.isEmpty()) {
            throw new ActivityNotFoundException();
        }
        for (ResolveInfo target : targets) {
            if (target.activityInfo == null || !target.activityInfo.exported) {
                throw new ActivityNotFoundException();
            }
        }
        return intent;
    }

    /**
     * Proceeds only when the config status is "1" and sources remain; otherwise it clears fetching
     * and stops. A failed source calls back into this method, so the queue is walked until one
     * succeeds or it empties.
     */
    public void loadNextAd() {
        fetching = true;
        if (TextUtils.equals(adConfig.status, "1") && adQueue != null && adQueue.size() > 0) {
            currentAdSource = adQueue.poll();
            if (currentAdSource == null) {
                return;
            }
            if (TextUtils.equals(adConfig.status, "0")) {
                return;
            }

            // An empty interval defaults to 1800 seconds, so a cached result is reused for up to
            // 30 minutes.
            if (TextUtils.isEmpty(adConfig.interval)) {
                adInterval = 1800;
            } else {
                adInterval = Integer.parseInt(adConfig.interval);
            }

            LogUtil.d("ChargeLockPresenter", "mAdFetchInteral = " + adInterval);
            switch (currentAdSource) {
                case TT:
                    LogUtil.d("ChargeLockPresenter", "穿山甲充电锁屏广告请求开始");
                    showTtAd();
                    break;
                case YY:
                    LogUtil.d("ChargeLockPresenter", "运营充电锁屏广告请求开始");
                    showYyRec();
                    break;
                case GDT:
                    LogUtil.d("ChargeLockPresenter", "广点通充电锁屏广告请求开始");
                    // The GDT load creates views, so it is started on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGdtAd();
                        }
                    });
                    break;
                // A source with no branch here is skipped by moving straight to the next one.
                default:
                    LogUtil.d("ChargeLockPresenter", "default充电锁屏广告请求开始");
                    loadNextAd();
                    break;
            }
        } else {
            fetching = false;
        }
    }

    private void showGdtAd() {
        if (gdtView == null) {
            LogUtil.d("ChargeLockPresenter", "gdtView is null ,需要请求");
        }

        long requestTime = LockPrefs.getRequestTime(MobileTools.getInstance());
        // Reuses the cached view if the last saved request time is less than adInterval seconds
        // old; with interval 1800 and a request 600 seconds ago the view is shown again without
        // loading. The request time is shared by all sources.
        if (gdtView != null && (System.currentTimeMillis() - requestTime) / 1000 < adInterval) {
            LogUtil.d("ChargeLockPresenter", (System.currentTimeMillis() - requestTime) / 1000 + "   穿山甲数据小于时间间隔 " + adInterval + " ,直接展示");
            container.removeAllViews();

            // A view can have only one parent, so the cached view is detached from its old parent
            // before being added.
            if (gdtView.getParent() != null) {
                ((ViewGroup) gdtView.getParent()).removeView(gdtView);
            }
            container.addView(gdtView);
            container.setVisibility(View.VISIBLE);
            resetAdFetching();
        } else {
            // Drops the stale view so a failed fetch does not leave it for reuse.
            gdtView = null;
            fetchGdtAd();
        }
    }

    private void fetchGdtAd() {
        GdtExpressAd gdtExpressAd = new GdtExpressAd(activity, container, CleanScene.clean_lock_charge.getValue());
        gdtExpressAd.load(new AdLoadCallback<View>() {
            @Override
            public void onSuccess(int adMode, View expressView) {
                if (expressView == null) {
                    Log.e("ChargeLockPresenter", "充电锁屏页获取 GDT 广告返回空");
                    loadNextAd();
                    return;
                }
                LogUtil.d("ChargeLockPresenter", "充电锁屏页请求 GDT 广告" + ": " + ("成功"));
                // Saving the request time starts the reuse window for the next session.
                LockPrefs.saveRequestTime(MobileTools.getInstance(), System.currentTimeMillis());
                gdtView = expressView;
                container.removeAllViews();
                container.addView(expressView);
                container.setVisibility(View.VISIBLE);
                resetAdFetching();
                PBReporter.bigImgAdRequestCompleted(1, 0, 0, 0, CleanScene.clean_lock_charge.getValue());
            }

            @Override
            public void onError(int adMode, AdError2 error) {
                LogUtil.d("ChargeLockPresenter", "充电锁屏页请求 GDT 广告" + ": " + ("错误" + error.getMessage()));
                loadNextAd();
            }

            @Override
            public void onFailure(int adMode, String error) {
                LogUtil.d("ChargeLockPresenter", "充电锁屏页请求 GDT 广告" + ": " + ("失败" + error));
                loadNextAd();
            }
        });
    }

    private void showTtAd() {
        if (ttView == null) {
            LogUtil.d("ChargeLockPresenter", "ttview is null ,需要请求");
        }

        long requestTime = LockPrefs.getRequestTime(MobileTools.getInstance());
        // Same reuse rule as showGdtAd, applied to the TT view.
        if (ttView != null && (System.currentTimeMillis() - requestTime) / 1000 < adInterval) {
            LogUtil.d("ChargeLockPresenter", (System.currentTimeMillis() - requestTime) / 1000 + "   穿山甲数据小于时间间隔 " + adInterval + " ,直接展示");
            container.removeAllViews();

            if (ttView.getParent() != null) {
                ((ViewGroup) ttView.getParent()).removeView(ttView);
            }
            container.addView(ttView);
            container.setVisibility(View.VISIBLE);
            resetAdFetching();
        } else {
            ttView = null;
            fetchTtAd();
        }
    }

    /**
     * fetching is cleared 3 seconds after a result is shown, on the main looper.
     */
    private void resetAdFetching() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fetching = false;
            }
        }, 3 * 1000);
    }

    private void fetchTtAd() {
        ExpressAdView expressAdView = new ExpressAdView(activity, container, CleanScene.clean_lock_charge.getValue());
        expressAdView.load(new AdLoadCallback<View>() {
            @Override
            public void onSuccess(int adMode, View expressView) {
                if (expressView == null) {
                    Log.e("ChargeLockPresenter", "充电锁屏页获取穿山甲广告返回空");
                    loadNextAd();
                    return;
                }
                LogUtil.d("ChargeLockPresenter", "充电锁屏页请求 穿山甲 广告" + ": " + ("成功"));
                LockPrefs.saveRequestTime(MobileTools.getInstance(), System.currentTimeMillis());
                ttView = expressView;
                container.removeAllViews();
                container.addView(expressView);
                container.setVisibility(View.VISIBLE);
                resetAdFetching();
                PBReporter.bigImgAdRequestCompleted(1, 0, 0, CleanScene.clean_lock_charge.getValue());
            }

            @Override
            public void onError(int adMode, AdError2 error) {
                LogUtil.d("ChargeLockPresenter", "充电锁屏页请求 穿山甲 广告" + ": " + ("错误" + error.getMessage()));
                loadNextAd();
            }

            @Override
            public void onFailure(int adMode, String error) {
                LogUtil.d("ChargeLockPresenter", "充电锁屏页请求 穿山甲广告" + ": " + ("失败" + error));
                loadNextAd();
            }
        });
    }

    private void showYyRec() {
        long requestTime = LockPrefs.getRequestTime(MobileTools.getInstance());
        // Reuses the static response if it exists and the last saved request time is within
        // adInterval seconds; otherwise it drops the cache and requests again.
        if (cachedResponse != null && (System.currentTimeMillis() - requestTime) / 1000 < adInterval) {
            LogUtil.d("ChargeLockPresenter", (System.currentTimeMillis() - requestTime) / 1000 + "   运营数据小于时间间隔 " + adInterval + " ,直接展示");
            handleRecResponse(cachedResponse);
        } else {
            cachedResponse = null;
            requestRecommend();
        }
    }
}
