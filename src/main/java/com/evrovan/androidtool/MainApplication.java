/*
 * Application subclass that starts the app's SDKs, services and receivers and tracks whether any
 * of its activities is on screen. attachBaseContext installs MultiDex and core instances. onCreate
 * runs init only when ProcessChecker reports the main process and its check passes. init registers
 * a home-key watcher and lifecycle callbacks that share activityCount, isForeground and the
 * pending permission name, and starts background loaders on a new thread. It does extra setup only
 * in the process named com.mobiletool.appstore. Static getters expose the foreground flag, the
 * instance and the OAID to other code.
 */
package com.evrovan.androidtool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.awp.webkit.AwpEnvironment;
import com.bun.miitmdid.core.JLibrary;
import com.qq.e.comm.managers.GDTADManager;
import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.ad.TTAdSdkManager;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.account.AccountManager;
import com.evrovan.androidtool.binder.ServiceBinder;
import com.evrovan.androidtool.details.DetailActivity;
import com.evrovan.androidtool.details.LegacyDetailActivity;
import com.evrovan.androidtool.downloads.DownloadService;
import com.evrovan.androidtool.engine.boot.Bootstrapper;
import com.evrovan.androidtool.home.SingleAppThemeHelper;
import com.evrovan.androidtool.notification.InternalDexLoader;
import com.evrovan.androidtool.notification.NotificationUtil;
import com.evrovan.androidtool.notification.OnAlarmRunnable;
import com.evrovan.androidtool.notification.permission.NotificationPermissionUtil;
import com.evrovan.androidtool.monitor.ActivityLifecycleTracker;
import com.evrovan.androidtool.toast.ConfigInitializer;
import com.evrovan.androidtool.permission.PermissionNameResolver;
import com.evrovan.androidtool.phonecallshow.PhoneCallShowManager;
import com.evrovan.androidtool.proxy.MobileToolApp;
import com.evrovan.androidtool.push.PushHandler;
import com.evrovan.androidtool.push.PushReceiveService;
import com.evrovan.androidtool.receiver.HomeKeyWatcher;
import com.evrovan.androidtool.receiver.NetChangeReceiver;
import com.evrovan.androidtool.receiver.OtherAppReceiver;
import com.evrovan.androidtool.receiver.network.NetChangeManager;
import com.evrovan.androidtool.rutx.RutxManager;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.service.BackgroundService;
import com.evrovan.androidtool.service.CoreService;
import com.evrovan.androidtool.service.NotifyWeatherService;
import com.evrovan.androidtool.service.ServiceStarter;
import com.evrovan.androidtool.setup.SetupRecorder;
import com.evrovan.androidtool.shortcut.ShortcutHelper;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.AppStartup;
import com.evrovan.androidtool.util.LogUtil;
import com.evrovan.androidtool.util.NetworkRequest;
import com.evrovan.androidtool.util.OaidFetcher;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.pingbacktool.PingbackSender;
import com.evrovan.speech.settings.SpeechSettings;
import com.evrovan.speech.utils.SpeechUtils;
import com.evrovan.udp.push.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class MainApplication extends MobileToolApp {

    /**
     * Set by the first instance's onCreate; getInstance returns null before that.
     */
    private static MainApplication sMainApplication;
    /**
     * True after any activity resumes; false once activityCount drops to zero.
     */
    private static boolean isForeground;
    private HomeKeyWatcher homeWatcher;
    /**
     * Time in milliseconds of the last home press that was acted on, used to space out handling by
     * at least one second.
     */
    private long homePressTime;
    /**
     * Time in milliseconds when the last started activity stopped.
     */
    private long activityStopTime;
    private static long mLastTimeStamp;
    /**
     * Started minus stopped activities; zero means none is visible.
     */
    private int activityCount = 0;
    public static float Original_Density;
    public static int Original_DensityDpi;
    public static float Original_ScaledDensity;
	/**
	 * A permission name set through setCheckedPermission. The next activity resume reports whether
	 * it is granted and then clears it, so each value is reported at most once.
	 */
	private static String checkedPermission;
	/**
	 * Stays null until the OAID callback fires; getOaid turns that into an empty string.
	 */
	private static String oaid;

    static {
        // Runs when the class loads, before attachBaseContext, so the alias from
        // LegacyDetailActivity to DetailActivity is in place before any activity starts.
        MobileTools.setIsMain(true);
        ActivityAliasMap.classMap.put(LegacyDetailActivity.class, DetailActivity.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Keeps the first instance if onCreate runs more than once.
        if (sMainApplication == null)
            sMainApplication = this;
        // Before the first-start consent, init() waits for the consent dialog, which runs it.
        if (ProcessChecker.isMainProcess(this) && ProcessChecker.check(this)) {
            init();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before code from secondary dex files is loaded, because
        // the rest of startup depends on it.
        MultiDex.install(this);
        MobileTools.createInstanceWithoutSdk(this);
        // A failure in JLibrary is printed and startup continues without it.
        try {
            JLibrary.InitEntry(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void init() {
        super.init();
        ConfigInitializer.init(this, null);
        Logger.setLogLevel(7);
        NetworkRequest.init(MobileTools.getInstance());
        TTAdSdkManager.init(this);
        AdConfigManager.getInstance().loadConfigInBackground();
	    // Any Throwable from the GDT setup, Errors included, is ignored so the remaining SDKs
	    // still start.
	    try {
		    GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
	    } catch (Throwable te0) {
	    	
	    }
        try {
            // The result arrives through appIdsUpdater, which stores it in the static oaid field.
            OaidFetcher oaidFetcher = new OaidFetcher(appIdsUpdater);
            oaidFetcher.fetch(getApplicationContext());

        } catch (Throwable t) {

            t.printStackTrace();
        }
        AwpEnvironment.init(this, true);
        SpeechUtils.setDebug(false);
        SpeechSettings.setDebug(false);
        // Returns early below API 26, so the receivers it registers exist only on Android O and
        // later.
        registerApi26Receiver();
        homeWatcher = new HomeKeyWatcher(this);
        homeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                long time = System.currentTimeMillis();
                // A press counts if an activity is still in the foreground. It also counts if the
                // last activity stopped within the past second and the last handled press was at
                // least a second ago. Example: a stop at 5000 ms, a press at 5600 ms and a last
                // handled press at 3000 ms give active and a 2600 ms gap, so it is handled. A
                // later press at 6200 ms is 1200 ms after the stop, so it is ignored.
                boolean active = false;
                if ((time - activityStopTime) <= 1000) {
                    active = true;
                }
                if (isForeground || (active && time - homePressTime >= 1000)) {
                    homePressTime = time;
                    handlerNotForeground();
                }
            }

            @Override
            public void onRecentappsPressed() {
            }
        });
        // Two callback objects are registered: the shared tracker, and the anonymous one below
        // that keeps this class's foreground state.
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity arg0) {
                // Paired with the increment in onActivityStarted. Reaching zero marks the app as
                // backgrounded and records the time the home-press check compares against.
                activityCount--;
                if (activityCount == 0) {
                    isForeground = false;
                    activityStopTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityStarted(Activity arg0) {
                activityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
            }

            @Override
            public void onActivityResumed(Activity activity) {

                // Foreground is set on resume, not on start, so it becomes true only once an
                // activity is interactive.
                isForeground = true;
                PushManager.active(activity);

                // Runtime permissions exist only from API 23. On older versions, or with nothing
                // pending, no event is sent and the pending name is left as is.
                if (TextUtils.isEmpty(checkedPermission) || Build.VERSION.SDK_INT < 23)
                    return;

                boolean check = true;

                //处理检查权限
                if(PermissionChecker.checkSelfPermission(activity, MainApplication.checkedPermission)
                        != PackageManager.PERMISSION_GRANTED) {
                    check = false;
                }

                List<String> deniedPermissions = new ArrayList<String>();
                deniedPermissions.add(MainApplication.checkedPermission);

                String deniedPermissionsString = PermissionNameResolver.getPermissionName(MainApplication.checkedPermission);

                Map<String, String> maps = new HashMap<>();
                maps.put("permission", deniedPermissionsString);
                // result is "1" when the permission is now granted and "0" otherwise.
                maps.put("result", check ? "1" : "0");

                PingbackSender.sendEventWithParams("permission_from_settings", maps);


                // Clearing it stops later resumes from sending the same report.
                checkedPermission = null;

            }

            @Override
            public void onActivityPaused(Activity arg0) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // With no started activity left, destroying an activity stops the home watcher and
                // marks push as inactive.
                if (activityCount == 0) {
                    homeWatcher.stop();
                    PushManager.inActive(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity arg0, Bundle arg1) {
                // The watcher starts when an activity is created while none is started, such as at
                // launch.
                if (activityCount == 0) {
                    homeWatcher.start();
                }
                // Runs on every activity creation, so the service starts happen while the app has
                // a screen showing.
                startApiOService(arg0);
                PushManager.active(arg0);
            }
        });
        AppStartup.init(this);
        PBManager.getInstance();
        addCrashReport();
        addServiceCrashReport();
        // Failures in push setup or in loading the unshown list are swallowed.
        try {
            PushHandler.getInstance().init(this);
            SetupRecorder.loadUnShowList(MainApplication.this);
        } catch (Exception e) {
        }
        try {
            // The core service is started here only below Android O; on O and later
            // startApiOService starts it when an activity is created.
            if (Utils.isUnderO()) {
                CoreService.startIfBeforeO(getApplicationContext());
                PhoneCallShowManager.init(MobileTools.getInstance());
            }
        } catch (Exception e) {
        }
        Bootstrapper bootstrapper = new Bootstrapper();
        bootstrapper.addLoader(InternalDexLoader.getInstance());
        bootstrapper.addLoader(NetChangeManager.getInstance());
        // The loaders run on a new thread, so init continues without waiting for them.
        new Thread(bootstrapper).start();
        // Each alarm run from the notification implementation requests the server configuration
        // again.
        InternalDexLoader.getInstance().getNotificationImpl().addOnAlarmRunnable(new OnAlarmRunnable() {
            @Override
            public void onAlarmRun() {
                ServerConfig.requestServerConfig();
            }
        });
        initNotifyWeatherService();
        // Everything in this block runs only in the process with this name; the app's other
        // processes skip it.
        if ("com.mobiletool.appstore".equals(MainApplication.this.getCurProcessName(this))) {
        	// Android O and later start services through ServiceStarter; older versions start Rutx
        	// and the push receive service directly below.
        	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
        		new ServiceStarter().startServices(MainApplication.this);
        	}	
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                RutxManager.getInstance().init(getApplicationContext());
                RutxManager.getInstance().start();
            }
            AccountManager.init();
            ServiceBinder.getInstance().bind(this);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                try {
                    Intent intent = new Intent();
                    // The service is addressed by class name, and a failure to start it is
                    // ignored.
                    intent.setClassName(MainApplication.this, PushReceiveService.CLASS_NAME);
                    MainApplication.this.startService(intent);
                } catch (Exception e) {
                }
            }
            NotificationUtil.showOppoNotificationWhenInitApp(this);
            NotificationPermissionUtil.showOppoUpdateDialogWhenInitApp(this);
            NotificationPermissionUtil.initNotificationEnable();
            SingleAppThemeHelper.requestThemeData();

            MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            HuaWeiRegister.register(this);
        }
    }

    /**
     * Starts the O-and-later services from an activity context and initializes push if PushHandler
     * has not done so. On O and later push is initialized with an extra true flag; below O only
     * push is initialized here.
     */
    private void startApiOService(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CoreService.startService(activity);
            BackgroundService.start(activity);
            Intent intent = new Intent(activity, DownloadService.class);
            startService(intent);
            // Skipped when PushHandler reports it is already initialized; failures are ignored.
            if(!PushHandler.getInstance().isInitialized()) {
                try {
                    PushManager.initialize(activity.getApplicationContext(), Utils.getChannel(), true);
                } catch (Exception e) {
                }
            }
        } else if(!PushHandler.getInstance().isInitialized()) {
            try {
                PushManager.initialize(activity.getApplicationContext(), Utils.getChannel());
            } catch (Exception e) {
            }
        }
    }

    /**
     * A failure to start the weather service is ignored so init continues.
     */
    private void initNotifyWeatherService() {
        try {
            NotifyWeatherService.start(MainApplication.this);
        } catch (Exception e) {
        }
    }

    /**
     * Configures crash reporting with the channel, the version name and a 5000 ms report delay.
     * Reports go to the server built from AppConstants.BASE plus "bugly", and any exception is
     * ignored.
     */
    private void addCrashReport() {
        try {
            Context context = getApplicationContext();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel(Utils.getChannel());
            strategy.setAppVersion(getVersionName());
            strategy.setAppReportDelay(5_000);
            CrashReport.setServerUrl(AppConstants.BASE + "bugly");
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        } catch (Exception e) {
        }
    }

    private void addServiceCrashReport() {
        CrashReportHelper.init(getApplicationContext());
    }

    /**
     * Returns the installed versionName as a string. If the package lookup fails it returns null,
     * and crash reporting then gets a null version.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            // String.valueOf turns a null versionName into the text "null" rather than returning
            // null.
            String version = String.valueOf(packInfo.versionName);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The platform calls onTerminate only in emulated environments, so this cleanup does not run
     * on real devices.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // MobileTools cleanup runs only in the main process; push cleanup runs in every process.
        if (ProcessChecker.isMainProcess(this)) {
            MobileTools.onTerminate(getApplicationContext());
        }
        PushHandler.getInstance().destroy(this);
    }

    public static void setMainActivityQuitTime(long timestamp) {// 主界面退出时间戳
        LogUtil.d("MobileToolApp", "setMainActivityQuitTime " + timestamp);
        mLastTimeStamp = timestamp;
    }

    public synchronized static MainApplication getInstance() {
        return sMainApplication;
    }

    /**
     * Called when a home press is handled. On vivo devices the launcher-clean guide is checked
     * only when notification permission is needed. On other devices the shortcut check runs with
     * the source "background".
     */
    private void handlerNotForeground() {
        // 前台结束，清理
        if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            if (NotificationPermissionUtil.needNotificationPermission(this)) {
                // 检查是否需要发出桌面清理推荐
                NotificationPermissionUtil.isShowLauncherCleanGuide(this);
            }
        } else {
            ShortcutHelper.checkAndShow(this, "background");
        }
    }

    private void registerApi26Receiver() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        // From Android O, manifest receivers no longer get connectivity broadcasts, so this one is
        // registered at runtime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听网络变化
        this.registerReceiver(new NetChangeReceiver(), intentFilter);

        // The package install and removal receiver is registered only in the
        // com.mobiletool.appstore process.
        if (!"com.mobiletool.appstore".equals(getCurProcessName(this))) {
            return;
        }
        IntentFilter other = new IntentFilter();
        other.addAction(Intent.ACTION_PACKAGE_ADDED);
        other.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        other.addDataScheme("package");
        registerReceiver(new OtherAppReceiver(), other);
    }

    public static boolean isForeground() {
        return isForeground;
    }
	
	public static void setCheckedPermission(String checkedPermission) {
        MainApplication.checkedPermission = checkedPermission;
    }

	/**
	 * Never returns null: a missing or empty value becomes an empty string.
	 */
	public static String getOaid() {
    	if (TextUtils.isEmpty(oaid))
    		oaid = "";
        return oaid;
    }

	/**
	 * Stores each received OAID in the static field that getOaid reads.
	 */
	private OaidFetcher.OaidCallback appIdsUpdater = new OaidFetcher.OaidCallback() {
        @Override
        public void onOaidReceived(String oaid) {
            MainApplication.oaid = oaid;
        }
    };
}
