/*
 * Keeps the app's background work running as a started service. onCreate sets up a settings
 * observer, the shared network thread, receivers, a delayed one-time credit reward and a
 * notification check, then subscribes to install callbacks and the EventBus. Each start command
 * checks the network thread again, dispatches the intent by its flags value (queue a download, or
 * hand an APK file to the install helper), starts the worker and secondary threads when their
 * static running flags are clear, and reports the start. Only the first start command launches the
 * other configured services. onDestroy undoes the observer, thread, helper, listener and EventBus
 * registrations.
 */
package com.evrovan.androidtool.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.evrovan.androidtool.activity.AboutActivity;
import com.evrovan.androidtool.activity.SetupRecOtherActivity;
import com.evrovan.androidtool.activity.SetupRecommActivity;
import com.evrovan.androidtool.credit.CreditManager;
import com.evrovan.androidtool.credit.reward.CreditRewarder;
import com.evrovan.androidtool.startup.OtherServiceStarter;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.event.NetChangeEvent;
import com.evrovan.androidtool.sim.SimStateManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.PcDownloadEntry;
import com.evrovan.androidtool.network.NetworkThread;
import com.evrovan.androidtool.notification.internal.CachedPushManager;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.setup.AppRecInfo;
import com.evrovan.androidtool.setup.InstallListener;
import com.evrovan.androidtool.setup.InstallWatcher;
import com.evrovan.androidtool.setup.SetupRecorder;
import com.evrovan.androidtool.util.JsonUtil;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkUtil;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.ReceiverRegistrar;
import com.evrovan.androidtool.util.SetupHelper;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.wxclean.intent.WxCleanNotifier;
import com.evrovan.pingbacktool.PingbackSender;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreService extends Service implements InstallListener {

    /**
     * Only intents with this action are reported by reportStart, and only they have their "source"
     * extra read.
     */
    public static final String ACTION_SERVICE = "com.mobiletool.appstore.action.service";
    public static final String VALUE_X = "X";
    public static final String VALUE_Y = "Y";
    public static final String PLUGIN_OFF_KEY = "plyginoff";
    public static final String ACTION_CONFIG_CHANGE = "config_change";

    /**
     * Set to false in both onCreate and onDestroy; no code in this class sets it to true.
     */
    public static boolean isRunning = false;

    /**
     * These request codes travel in the intent's flags field, not in an extra. handleIntent
     * compares getFlags() with them for exact equality, so any extra flag bit makes the match
     * fail.
     */
    public static final int ACTION_DOWNLOAD_ENTRY = 7000;
    public static final int ACTION_INSTALL_PATH = 7001;
    public static final String EXTRA_ABS_PATH = "abs_path";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_VERSION_CODE = "version_code";
    public static final String EXTRA_JSON = "json";

    WindowManager windowManager;
    WindowManager.LayoutParams windowLayoutParams;
    private ActivityManager activityManager = null;

    private HashMap<String, String> pendingValues = new HashMap<String, String>();
    /**
     * Static so that the static SimStateObserver can reach it; it is reassigned on each onCreate.
     */
    private static SimStateManager appSettings;
    /**
     * Static and created lazily by registerSettingsObserver, so a later service instance reuses a
     * live observer instead of registering a second one; onDestroy unregisters it and clears the
     * field.
     */
    private static SettingsObserver settingsObserver;
    private static SimStateObserver simObserver;
    private WorkerThread workerThread;
    private SecondaryThread secondaryThread;
    private NetworkThread networkThread;
    private ServiceStarter helper;
    /**
     * False until the first onStartCommand of this instance completes. It decides whether other
     * services are launched and is sent as the "started" value in the start pingback.
     */
    private boolean started;
    /**
     * Stops this instance from scheduling the delayed reward thread more than once; nothing resets
     * it.
     */
    private boolean rewardPending;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created outside the try so that onDestroy can call helper.unregister even when later
        // setup steps throw.
        helper = new ServiceStarter();
        // An exception skips the rest of this block without notice. The install listener and
        // EventBus registration after the block still run, so onDestroy can always remove them.
        try {
            appSettings = SimStateManager.getInstance(getApplicationContext());
            isRunning = false;
            // Full-screen overlay parameters anchored top-left, using the system-alert window type
            // and RGBA_8888 pixels; they are only stored in a field here.
            windowLayoutParams = new WindowManager.LayoutParams();
            windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.format = PixelFormat.RGBA_8888;
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            windowLayoutParams.flags = windowLayoutParams.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            registerSettingsObserver(this);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The density comparisons below have no effect.
            if (displayMetrics.density > 0.75f)
                ;
            else if (displayMetrics.density == 0.75f)
                ;
            else ;
            if (displayMetrics.density > 1.0f)
                ;
            else if (displayMetrics.density == 1.0f)
                ;
            else ;
            if (displayMetrics.density > 1.5f)
                ;
            else if (displayMetrics.density == 1.5f)
                ;
            else ;
            if (displayMetrics.density > 1.5f)
                ;
            else if (displayMetrics.density == 1.5f)
                ;
            else ;
            if (displayMetrics.density > 2.0f)
                ;
            else if (displayMetrics.density == 2.0f)
                ;
            else ;
            // Uses the process-wide NetworkThread instance, which is started only if it is not
            // already alive.
            startNetworkThread();
            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // Clears the stored new-version string each time the service is created; commit writes
            // synchronously before setup continues.
            SharedPreferences.Editor editor = PreferenceUtil.getPreferences(getApplication()).edit();
            editor.putString(AboutActivity.sNewVersion, "");
            editor.commit();

            // Below Android O the helper is registered here, and onDestroy unregisters it under
            // the same check.
            if(Utils.isUnderO()){
                helper.register(this);
            }
            rewardCreditIfNeeded();
            checkWxCleanNotify();
            CachedPushManager.getInstance().initialize();
            ReceiverRegistrar.register(CoreService.this);
        } catch (Exception e) {
        }
        InstallWatcher.getInstance(this).addListener(this);
        EventBus.getDefault().register(this);
    }

    private void startNetworkThread() {
        networkThread = NetworkThread.getInstance(getApplicationContext());
        // Thread.start throws if this instance was started before and has since ended; that
        // exception is swallowed, so the thread stays ended.
        if (!networkThread.isAlive()) {
            try {
                networkThread.start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (settingsObserver != null) {
            settingsObserver.unregister();
            settingsObserver = null;
        }
        if (simObserver != null) {
            simObserver.unregister();
            simObserver = null;
        }
        // Both threads are interrupted and dropped, but the static running flags that
        // onStartCommand checks are not reset here.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (secondaryThread != null) {
            secondaryThread.interrupt();
            secondaryThread = null;
        }
        if(Utils.isUnderO()){
            helper.unregister(this);
        }
        InstallWatcher.getInstance(this).removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts the shared network thread again when it is known but no longer alive. If onCreate
        // never assigned it, this step is skipped.
        if (networkThread != null && !networkThread.isAlive()) {
            try {
                startNetworkThread();
            } catch (Exception e) {
            }
        }
        // The intent is handled before the threads start, and it may be null when the system
        // restarts a sticky service.
        handleIntent(intent);
        // The static flag, not the field, decides whether a new worker is created. A worker still
        // running from an earlier service instance is therefore not duplicated.
        if (!WorkerThread.running) {
            workerThread = new WorkerThread(getApplicationContext());
            startWorkerThread();
        }
        if (!SecondaryThread.running) {
            secondaryThread = new SecondaryThread(getApplicationContext());
            try {
                if (!secondaryThread.isAlive()) {
                    // The flag is set before start() so that a later start command sees the thread
                    // as running.
                    SecondaryThread.running = true;
                    secondaryThread.start();
                }
            } catch (Exception e) {
            }
        }
        // Must run before started is set to true, so the pingback reports false on this instance's
        // first start.
        String source = reportStart(intent);
        if(!started) {
            // Example: if the configured list is [a, b] and the intent's source is b, only a is
            // started.
            List<String> pns = ServerConfig.getOtherServicePn(this);
            //启动其他服务时过滤掉触发本次启动的服务
            if (!TextUtils.isEmpty(source)) {
                pns.remove(source);
            }
            OtherServiceStarter.start(pns, this);
        }
        started = true;
        // START_STICKY makes the system recreate the service after it is killed and call this
        // method again with a null intent, which handleIntent and reportStart both accept.
        return START_STICKY;
    }

    /**
     * Sends a core_service_start pingback only for ACTION_SERVICE intents. The pingback carries
     * the source when it is non-empty and whether an earlier start happened. Returns the source,
     * or null for any other intent.
     */
    private String reportStart(Intent intent) {
        String source = null;
        if(intent != null && ACTION_SERVICE.equals(intent.getAction())) {
            source = intent.getStringExtra("source");
            Map<String, String> data = new HashMap<>();
            if(!TextUtils.isEmpty(source)) {
                data.put("source", source);
            }
            data.put("started", started + "");
            PingbackSender.send("core_service_start", data);
        }
        return source;
    }

    /**
     * Synchronized so that the alive check and start() happen together for the current
     * workerThread. Thread.start throws on a thread that was already started, and that is
     * swallowed.
     */
    private synchronized void startWorkerThread() {
        try {
            if (!workerThread.isAlive()) {
                WorkerThread.running = true;
                workerThread.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the application context so the observer does not hold on to the service. The Handler
     * binds to the calling thread's looper, which is the main thread when called from onCreate.
     */
    private static void registerSettingsObserver(Context context) {
        if (settingsObserver == null) {
            settingsObserver = new SettingsObserver(new Handler(), context.getApplicationContext());
            settingsObserver.register();
        }
    }

    @Override
    public void onInstallfinish() {
        LogUtil.d("SetupRec", "CoreService  onInstallfinish");
        // The static records are used only when hasNewInstall is set. A package found in
        // DownloadManager opens the recommendation screen. Any other package opens the "other"
        // screen and sends a setup_rec_other pingback with action "4". The records are then
        // cleared so each one is shown once.
        if (SetupRecorder.hasNewInstall) {
            SetupRecorder.hasNewInstall = false;
            for (AppRecInfo info : SetupRecorder.records) {
                if (DownloadManager.getInstance().queryDownloadByPkgName(info.pkgName) != null) {
                    SetupRecommActivity.open(this, info);
                    LogUtil.d("SetupRec", "CoreService onInstallfinish setup_recommend");
                } else {
                    SetupRecOtherActivity.open(this, info);
                    LogUtil.d("SetupRec", "CoreService onInstallfinish  setup_other");
                    HashMap<String, String> loadData = new HashMap<String, String>();
                    loadData.put("action", String.valueOf(4));
                    PingbackSender.send("setup_rec_other", loadData);
                }
            }
            SetupRecorder.records.clear();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The action code is read from the intent flags, matching ACTION_DOWNLOAD_ENTRY (7000) or
        // ACTION_INSTALL_PATH (7001).
        int action = intent.getFlags();
        if (action == ACTION_DOWNLOAD_ENTRY) {
            String content = intent.getStringExtra(EXTRA_JSON);
            PcDownloadEntry entry = JsonUtil.parse(content, PcDownloadEntry.class);
            if (entry == null) {
                return;
            }
            // postParse runs before any field is read, so the type, subtype and package fields are
            // already filled in by then.
            entry.postParse();
            if ("app".equalsIgnoreCase(entry.type)) {
                // An ebook without a package name gets one made by joining refer and uniqueID. For
                // example, refer "shop" with uniqueID 42 gives "shop42", so the download still has
                // a key.
                if ("ebook".equalsIgnoreCase(entry.subtype) && TextUtils.isEmpty(entry.packageName)) {
                    entry.packageName = entry.refer + entry.uniqueID;
                }
                // App entries are copied field by field into an AppEntry before they are queued.
                // Other entry types are queued as they are.
                AppEntry appEntry = new AppEntry();
                appEntry.appid = String.valueOf(entry.uniqueID);
                appEntry.name = entry.name;
                appEntry.downloadurl = entry.url;
                appEntry.packagename = entry.packageName;
                appEntry.icon = entry.iconurl;
                appEntry.version = entry.apkVersion;
                appEntry.refer = entry.refer;
                appEntry.versioncode = entry.VerCode;
                DownloadManager.getInstance().add(appEntry, null);
            } else {
                DownloadManager.getInstance().add(entry, null);
            }
        } else if (action == ACTION_INSTALL_PATH) {
            String pkgName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            String absPath = intent.getStringExtra(EXTRA_ABS_PATH);
            // The version code defaults to 0 when the extra is missing.
            int versionCode = intent.getIntExtra(EXTRA_VERSION_CODE, 0);
            if (pkgName != null && absPath != null) {
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    // Reads the APK file itself and returns null when the file cannot be parsed,
                    // in which case nothing is queued. The label and version name come from the
                    // file, while the package name and version code come from the intent.
                    PackageInfo pi = pm.getPackageArchiveInfo(absPath, 0);
                    if (pi != null) {
                        AppEntry entry = new AppEntry();
                        entry.name = pm.getApplicationLabel(pi.applicationInfo).toString();
                        entry.packagename = pkgName;
                        entry.versioncode = versionCode;
                        entry.version = pi.versionName;
                        SetupHelper.getInstance().addEntry(
                                entry, absPath, true, 0);
                    }
                } catch (Exception e) {}
            }
        }
    }

    private void rewardCreditIfNeeded() {
        // Offline devices on channels starting with "A2" or "A3" return here. Other channels carry
        // on while offline. For example, channel "A21" offline returns, but "B1" offline schedules
        // the reward.
        if (!NetworkUtil.isOnline(getApplicationContext())
                && (Utils.getChannel().startsWith("A2") || Utils.getChannel().startsWith(
                        "A3"))) {
            return;
        }
        // Runs only when no reward time has been stored yet. Once the thread stores the current
        // time, later calls, including those from network events, do nothing.
        if (!rewardPending && CreditManager.getLastRewardTime(CoreService.this) <= 0) {
            rewardPending = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Waits 30 × 1000 = 30000 ms. An interrupt only cuts the wait short; the
                        // reward still runs.
                        Thread.sleep(30 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    CreditRewarder.getInstance().reward(getApplicationContext());
                    CreditManager.setLastRewardTime(getApplicationContext(), System.currentTimeMillis());
                }
            }).start();
        }
    }

    private void checkWxCleanNotify() {
        // The notification is shown only while the stored "shown" flag is unset.
        if (!PreferenceUtil.getWxCleanNotifyIsShow(getApplicationContext())) {
            WxCleanNotifier.getInstance(getApplicationContext()).show();
        }
    }

    /**
     * Starts the service only below Android O (API 26); startService below starts it on any
     * version.
     */
    public static void startIfBeforeO(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(new Intent(context, CoreService.class));
        }
    }

    public static void startService(Context context){
        context.startService(new Intent(context, CoreService.class));
    }

    /**
     * The greenrobot EventBus calls this on the main thread because of the method name. When the
     * network connects, the reward is tried again and the weather service refreshes.
     */
    public void onEventMainThread(NetChangeEvent event){
        if(event.isConnected) {
            LogUtil.d("net_changed", "connected");
            rewardCreditIfNeeded();
            NotifyWeatherService.refresh(getApplicationContext());
        }
    }

    /**
     * Watches a fixed set of system settings, such as airplane mode, Wi-Fi, Bluetooth, volume,
     * vibration, location and ringer. Any change sends the config_change and refresh_appwidget
     * broadcasts.
     */
    private static class SettingsObserver extends ContentObserver {

        private Context context;

        SettingsObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        void register() {
            ContentResolver resolver = context.getContentResolver();
            // Passing false means only the exact setting URI is observed, not URIs beneath it.
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_ON), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.AIRPLANE_MODE_RADIOS), false,
                    this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.WIFI_ON), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.BLUETOOTH_ON), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT),
                    false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.BLUETOOTH_DISCOVERABILITY), false,
                    this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_ALARM), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.VIBRATE_ON), false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.LOCATION_PROVIDERS_ALLOWED),
                    false, this);
            resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.MODE_RINGER), false, this);
        }

        void unregister() {
            ContentResolver resolver = context.getContentResolver();
            // One call removes this observer from every URI it was registered for.
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            context.sendBroadcast(new Intent(ACTION_CONFIG_CHANGE));
            context.sendBroadcast(new Intent("refresh_appwidget"));
        }
    }

    /**
     * Its context is passed in by no constructor, so every use of context depends on the field
     * being assigned.
     */
    private static class SimStateObserver extends ContentObserver {

        private Context context;

        protected SimStateObserver() {
            super(null);
        }

        void unregister() {
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // When the managed state is enabled, it is reset, the SIM flag is cleared if a SIM is
            // present (API 9 or higher), and the state is updated again. A NullPointerException is
            // caught and only printed.
            try {
                if (appSettings.isEnabled()) {
                    appSettings.reset();
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT && Build.VERSION.SDK_INT >= 9) {
                        appSettings.setSimFlag(false);
                    }
                    appSettings.updateState();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
