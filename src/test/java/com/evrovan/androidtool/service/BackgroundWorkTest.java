package com.evrovan.androidtool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.CrashHandler;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.self.SelfAppBridge;
import com.evrovan.androidtool.notification.internal.CachedPushManager;
import com.evrovan.androidtool.push.PushHandler;
import com.evrovan.androidtool.push.PushReceiveService;
import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushManager;
import com.evrovan.udp.push.PushService;
import com.evrovan.androidtool.classic.pingback.PBManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.AppConstants;
import com.evrovan.androidtool.util.HashUtil;
import com.evrovan.androidtool.yyb.YybRequests;
import com.evrovan.androidtool.crashreport.CrashReportWorker;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.game.CmGameFragment;
import com.evrovan.androidtool.notification.internal.UpdateNotifyCenter;
import com.evrovan.androidtool.update.AppManageActivity;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.Constants;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.mobiletool.appserver.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * Background work: the core service, network change, update notifications, crash reports,
 * pingbacks, push and the self-app bridge, each from its start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    private static final String LAST_INVOKE = "update_notify_last_invoke_time";

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.newProcess();
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
    }

    /** Job 1: PC-pushed download (7000), install by path (7001), settings changes, the configured services. */
    @Test
    public void coreService() throws Exception {
        // A new process has no settings observer yet (the static one may belong to an earlier test's app).
        Field observer = CoreService.class.getDeclaredField("settingsObserver");
        observer.setAccessible(true);
        observer.set(null, null);
        ServerConfig.requestServerConfig();
        assertTrue(AppRun.idleUntil(() -> !ServerConfig.getOtherServicePn(app).isEmpty(), 10000));
        installQuietly("com.example.notesplus");

        String json = "{\"uniqueID\":103,\"type\":\"app\",\"name\":\"Word Orchard\",\"packageName\":"
                + "\"com.example.wordorchard\",\"VerCode\":312,\"url\":\"" + AppServer.baseUrl()
                + "apk/com.example.wordorchard.apk\"}";
        Intent pc = new Intent().setFlags(CoreService.ACTION_DOWNLOAD_ENTRY).putExtra(CoreService.EXTRA_JSON, json);
        CoreService service = Robolectric.buildService(CoreService.class, pc).create().startCommand(0, 1).get();
        assertNotNull(DownloadManager.getInstance().queryDownloadByPkgName("com.example.wordorchard"));
        Intent other = shadowOf(app).getNextStartedService();
        while (other != null && !"com.example.notesplus".equals(other.getPackage())) {
            other = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the configured companion's service is started", other);
        assertEquals(app.getPackageName(), other.getStringExtra("source"));

        // A JSON that does not parse is dropped.
        service.onStartCommand(new Intent().setFlags(CoreService.ACTION_DOWNLOAD_ENTRY)
                .putExtra(CoreService.EXTRA_JSON, "not json"), 0, 2);

        File apk = new File(app.getCacheDir(), "pageturner.apk");
        try (InputStream in = new URL(AppServer.baseUrl() + "apk/com.example.pageturner.apk").openStream();
             FileOutputStream out = new FileOutputStream(apk)) {
            in.transferTo(out);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        service.onStartCommand(new Intent().setFlags(CoreService.ACTION_INSTALL_PATH)
                .putExtra(CoreService.EXTRA_PACKAGE_NAME, "com.example.pageturner")
                .putExtra(CoreService.EXTRA_ABS_PATH, apk.getPath())
                .putExtra(CoreService.EXTRA_VERSION_CODE, 610), 0, 3);
        assertTrue(AppRun.idleUntil(() -> {
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        }, 5000));

        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.WIFI_ON), null);
        AppRun.idleUntil(() -> false, 300);
        boolean changed = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            changed |= CoreService.ACTION_CONFIG_CHANGE.equals(b.getAction());
        }
        assertTrue("settings change broadcast", changed);
    }

    /** Job 2: each network change (off, then Wi-Fi) schedules the job, which runs the workers once, 30 s later. */
    @Test
    public void networkChangeRunsTheWorkers() throws Exception {
        File dir = new File(Constants.CRASH_REPORT_DIR);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        for (String name : new String[]{"1.zip", "2.zip"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(("report " + name).getBytes());
            }
        }
        int base = AppServer.received("recv_p2pcrash.php").size();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        NetChangeJobService job = Robolectric.buildService(NetChangeJobService.class).create().get();
        for (int change = 1; change <= 2; change++) {
            network(-1);
            network(ConnectivityManager.TYPE_WIFI);
            assertEquals(1, scheduler.getAllPendingJobs().size());
            scheduler.cancelAll();
            job.onStartJob(null);
            AppRun.idleUntil(() -> false, 1000);
            assertEquals(base + change - 1, AppServer.received("recv_p2pcrash.php").size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            final int sent = base + change;
            final int left = 2 - change;
            assertTrue(AppRun.idleUntil(() -> AppServer.received("recv_p2pcrash.php").size() == sent
                    && dir.list().length == left && shadowOf(job).getIsJobFinished(), 10000));
        }
    }

    /**
     * Job 3: the alarm, game exit, screen on and an install wake the update check, which posts the
     * installed versions and shows "N updates" (or the recently used app after a game); a tap opens the update list.
     */
    @Test
    public void updateNotifications() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        installQuietly("com.example.notesplus", 700);
        installQuietly("com.example.pageturner", 600);
        Field center = UpdateNotifyCenter.class.getDeclaredField("sInstance");
        center.setAccessible(true);
        center.set(null, null);
        PreferenceUtil.putLong(app, LAST_INVOKE, System.currentTimeMillis());
        UpdateNotifyCenter.getInstance();

        PreferenceUtil.putLong(app, LAST_INVOKE, 0);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        Notification shown = awaitNotification("2 个应用可以更新");
        Map<String, String> sent = last("update/notify");
        assertEquals("0", sent.get("recent"));
        assertTrue(sent.get("_body"), sent.get("_body").contains("\"com.example.notesplus\":{\"vc\":700"));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppManageActivity.class.getName(), tap.getComponent().getClassName());

        PreferenceUtil.putLong(app, LAST_INVOKE, 0);
        new CmGameFragment().gameExitInfoCallback("game");
        awaitNotification("Notes Plus 有新版本");
        assertEquals("1", last("update/notify").get("recent"));
        int woken = AppServer.received("update/notify").size();

        PreferenceUtil.putLong(app, LAST_INVOKE, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AppRun.idleUntil(() -> AppServer.received("update/notify").size() == woken + 1, 10000));

        PreferenceUtil.putLong(app, LAST_INVOKE, 0);
        installQuietly("com.example.quickscan", 400);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.quickscan")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(AppRun.idleUntil(() -> AppServer.received("update/notify").size() == woken + 2, 10000));
    }

    /** Job 4: an uncaught crash is written to the crash folder; the worker uploads it on Wi-Fi only, then deletes it. */
    @Test
    public void crashReports() throws Exception {
        File dir = new File(Constants.CRASH_LOG_DIR);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException exited) {
            // the process would end here
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(1, dir.list().length);

        int sent = AppServer.received("recv_p2pcrash.php").size();
        network(ConnectivityManager.TYPE_MOBILE);
        new CrashReportWorker().run(app);
        assertEquals(sent, AppServer.received("recv_p2pcrash.php").size());
        assertEquals(1, dir.list().length);

        network(ConnectivityManager.TYPE_WIFI);
        new CrashReportWorker().run(app);
        assertEquals(sent + 1, AppServer.received("recv_p2pcrash.php").size());
        Map<String, String> report = last("recv_p2pcrash.php");
        assertEquals("androidtool", report.get("software"));
        assertTrue(report.get("_body").contains("crashlog.rc"));
        assertEquals(0, dir.list().length);
    }

    /** Job 5: pingbacks carry the common device parameters; the yyb reports are signed over their body. */
    @Test
    public void pingbacks() throws Exception {
        Robolectric.buildService(CoreService.class, new Intent(CoreService.ACTION_SERVICE).putExtra("source", "com.example.companion"))
                .create().startCommand(0, 1);
        assertTrue(AppRun.idleUntil(() -> {
            for (Map<String, String> p : AppServer.received("pingback.gif")) {
                if ("core_service_start".equals(p.get("event"))) return true;
            }
            return false;
        }, 10000));
        Map<String, String> ping = null;
        for (Map<String, String> p : AppServer.received("pingback.gif")) {
            if ("core_service_start".equals(p.get("event"))) ping = p;
        }
        assertEquals("com.example.companion", ping.get("source"));
        assertEquals("com.mobiletool.appstore", ping.get("wpkg"));
        String androidId = PBManager.getAndroidId(app);
        assertEquals(androidId == null ? "" : HashUtil.md5(androidId), ping.get("androidIdMd5"));
        String query = PBManager.getInstance().getRequestAppendStr();
        String stoken = query.substring(query.indexOf("stoken=") + 7).split("&")[0];
        assertEquals(stoken, PBManager.getInstance().getRequestAppendStr(new HashMap<String, String>()).get("stoken"));

        AppEntry entry = new AppEntry();
        entry.packagename = "com.example.tiletumble";
        YybRequests.reportUninstalledApps(Arrays.asList(entry), AppConstants.URL_HOT_APPS);
        assertTrue(AppRun.idleUntil(() -> !AppServer.received("report/app/list").isEmpty(), 10000));
        Map<String, String> report = last("report/app/list");
        assertEquals("{\"list\":{\"com.example.tiletumble\":\"0\"}}", report.get("_body"));
        assertEquals(HashUtil.hash(report.get("_body") + YybRequests.SIGN_SUFFIX), report.get("m"));
        assertEquals("hot_apps", report.get("curpage"));
    }

    /**
     * Job 6: an activity's start initializes push: the push service starts, keeps its service while no
     * other push app outranks it, registers (reporting the push apps, encrypted) and hands each pushed
     * message to PushReceiveService; a game booking follows its topic at the push server.
     */
    @Test
    public void push() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppRun.idleUntil(() -> AppServer.received("push/register").size() == 1, 10000));
        Map<String, String> register = last("push/register");
        assertEquals(app.getPackageName(), register.get("pkg"));
        assertFalse(register.get("apps").isEmpty());
        assertFalse(register.get("apps").contains(app.getPackageName()));
        assertTrue(startedServices().contains(PushService.class.getName()));
        Intent message = awaitMessage("Weekend picks");

        Robolectric.buildService(PushReceiveService.class, message).create().startCommand(0, 1);
        if (!CachedPushManager.isQuietTime()) {
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            assertEquals("Weekend picks", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        } else {
            assertTrue(PreferenceUtil.getPushPreferences(app).getAll().toString().contains("Weekend picks"));
        }

        PushHandler.getInstance().subscribe("newgame_105");
        assertTrue(AppRun.idleUntil(() -> AppServer.received("push/subscribe").size() == 1, 10000));
        assertEquals(register.get("token"), last("push/subscribe").get("token"));
        assertEquals("newgame_105", last("push/subscribe").get("topic"));
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppRun.idleUntil(() -> AppServer.received("push/register").size() == 2, 10000));
        awaitMessage("Dune Drift is out");

        // Another app embeds the SDK and its service answers a higher priority: this app stops its own.
        installPushPeer("com.example.pushpeer", 100);
        screen.pause().stop().destroy();
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AppRun.idleUntil(() -> {
            Intent stopped = shadowOf(app).getNextStoppedService();
            return stopped != null && PushService.class.getName().equals(stopped.getComponent().getClassName());
        }, 10000));
    }

    /** The system's part: a package with the SDK's receiver and service, whose service answers the priority. */
    private void installPushPeer(String pkg, final long priority) {
        PackageInfo info = AppRun.packageInfo(pkg, 0);
        ServiceInfo service = new ServiceInfo();
        service.name = PushService.class.getName();
        service.packageName = pkg;
        service.exported = true;
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[]{service};
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = pkg;
        receiver.activityInfo.name = PushManager.Receiver.class.getName();
        receiver.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PushManager.ACTION_METHOD), receiver);
        Intent bind = new Intent().setClassName(pkg, PushService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                new IConfigRetriever.Stub() {
                    @Override
                    public boolean getConfigBoolean1(String fileName, String key, boolean defValue) {
                        return defValue;
                    }

                    @Override
                    public long getConfigLong1(String fileName, String key, long defValue) {
                        return "priority".equals(key) ? priority : defValue;
                    }
                });
    }

    /** Job 7: another app's sdk intent (SelfAppBridge.openCleanCache) reaches the app, which opens the clean screen. */
    @Test
    public void selfAppBridge() throws Exception {
        assertEquals(SelfAppBridge.STATUS_INSTALLED, SelfAppBridge.getAppStoreStatus(app));
        SelfAppBridge.openCleanCache(app);
        Intent sdk = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mobiletool.appstore.action.sdk", sdk.getAction());
        ActivityInfo entry = app.getPackageManager().resolveActivity(sdk, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        Robolectric.buildActivity(Class.forName(entry.name).asSubclass(Activity.class), sdk).setup();
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanCacheActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals("market", clean.getStringExtra("from"));
        Robolectric.buildActivity(CleanCacheActivity.class, clean).setup();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
            if (PushManager.ACTION_MESSAGE.equals(i.getAction())) messages.add(i);
        }
        return names;
    }

    private final List<Intent> messages = new ArrayList<Intent>();

    private Intent awaitMessage(String title) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue(title, AppRun.idleUntil(() -> {
            startedServices();
            for (Intent i : messages) {
                if (i.getStringExtra(PushManager.EXTRA_PAYLOAD).contains(title)) found[0] = i;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    private static Map<String, String> last(String path) {
        java.util.List<Map<String, String>> all = AppServer.received(path);
        return all.get(all.size() - 1);
    }

    private Notification awaitNotification(String title) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(title, AppRun.idleUntil(() -> {
            Notification n = shadowOf(nm).getNotification(R.id.notification_update_app);
            return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE));
        }, 10000));
        return shadowOf(nm).getNotification(R.id.notification_update_app);
    }

    /** The system's part of a network change: the active network changes, then CONNECTIVITY_ACTION goes out. */
    private void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installQuietly(String pkg) {
        installQuietly(pkg, 1);
    }

    private void installQuietly(String pkg, int vc) {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo(pkg, vc));
    }
}
