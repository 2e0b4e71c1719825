package com.evrovan.androidtool.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.ClearTrashDialog;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.appfile.AppFileInfo;
import com.evrovan.androidtool.db.LocalAppDao;
import com.evrovan.androidtool.db.dao.LocalApp;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.event.PackageAddEvent;
import com.evrovan.androidtool.event.PackageLoadEvent;
import com.evrovan.androidtool.event.PackageRemoveEvent;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.service.SgToolAccessibilityService.AutoInstallManager;
import com.evrovan.androidtool.shortcut.LocalGameLoader;
import com.evrovan.androidtool.util.SettingManager;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installed-app tracking: the system's PACKAGE_ADDED / PACKAGE_REMOVED broadcasts reach
 * OtherAppReceiver, which fills the local app table and posts events; an uninstall that leaves the
 * store's package file offers ClearTrashDialog; LocalAppLoader syncs the table with the installed
 * packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstalledAppsTest.SystemJobScheduler.class)
public class InstalledAppsTest {

    private final List<Object> events = new ArrayList<Object>();
    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(PackageAddEvent e) {
        events.add("add " + e.packageName + " " + e.versionCode);
    }

    public void onEvent(PackageRemoveEvent e) {
        events.add("remove " + e.packageName + " " + e.versionCode);
    }

    public void onEvent(PackageLoadEvent e) {
        events.add("load");
    }

    @Test
    public void addedPackageIsWrittenAndPosted() throws Exception {
        install("com.example.blockgarden", "Block Garden", 241);
        assertTrue("the package job writes the row and its type from app/list", AppRun.idleUntil(() -> {
            LocalApp row = LocalAppDao.getInstance(app).findByPackage("com.example.blockgarden");
            return row != null && row.getAppType() != null;
        }, 10000));
        LocalApp row = LocalAppDao.getInstance(app).findByPackage("com.example.blockgarden");
        assertEquals("Block Garden", row.getName());
        assertEquals(241, row.getVc());
        assertEquals(0, row.getStatus());
        assertEquals("the server lists it as a game", Integer.valueOf(1), row.getAppType());
        assertEquals(Arrays.asList("add com.example.blockgarden 241"), events);
    }

    @Test
    public void uninstallLeavingTheDownloadedPackageOffersClearTrash() throws Exception {
        String pkg = "com.example.notesplus";
        AppEntry entry = new AppEntry();
        entry.appid = "201";
        entry.name = "Notes Plus";
        entry.packagename = pkg;
        entry.versioncode = 720;
        entry.downloadurl = AppRun.server() + "apk/" + pkg + ".apk";
        SettingManager.setAutoInstall(app, true);
        SettingManager.setRootQuickSetup(app, true);
        DownloadManager.getInstance().add(entry, null);
        assertTrue(AppRun.idleUntil(() ->
                DownloadManager.getInstance().queryDownloadStatus(entry) == DownloadManager.STATUS_SUCCESS, 20000));
        File apk = new File(DownloadManager.getInstance().queryDownload(entry).filePath);
        assertTrue("quick setup watches the installer",
                AppRun.idleUntil(() -> AutoInstallManager.getInstance().shouldHandleWindow(1), 5000));
        install(pkg, "Notes Plus", 720);
        assertTrue(AppRun.idleUntil(() -> LocalAppDao.getInstance(app).findByPackage(pkg) != null, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse("once installed, other windows are left alone", AutoInstallManager.getInstance().shouldHandleWindow(2));

        shadowOf(app.getPackageManager()).deletePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, LocalAppDao.getInstance(app).findByPackage(pkg).getStatus());
        assertEquals(Arrays.asList("add " + pkg + " 720", "remove " + pkg + " 720"), events);
        Intent offer = shadowOf(app).getNextStartedActivity();
        while (offer != null && (offer.getComponent() == null
                || !ClearTrashDialog.class.getName().equals(offer.getComponent().getClassName()))) {
            offer = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("ClearTrashDialog is offered", offer);
        AppFileInfo info = (AppFileInfo) offer.getSerializableExtra("delete_app_info");
        assertEquals(apk.length(), info.trashSize);
        ClearTrashDialog dialog = Robolectric.buildActivity(ClearTrashDialog.class, offer).setup().get();
        dialog.findViewById(R.id.btn).performClick();
        assertFalse("cleaning deletes the left package file", apk.exists());
    }

    @Test
    public void loaderSyncsTheTableWithInstalledPackages() throws Exception {
        LocalApp changed = row("com.example.pockettimer", 100);
        LocalApp gone = row("com.example.quickscan", 431);
        LocalAppDao.getInstance(app).getDao().insertOrReplaceInTx(Arrays.asList(changed, gone));
        installQuietly("com.example.pockettimer", "Pocket Timer", 205);
        installQuietly("com.example.dunedrift", "Dune Drift", 120);
        final boolean[] loaded = {false};
        new LocalGameLoader(app, () -> loaded[0] = true, false).start();
        assertTrue(AppRun.idleUntil(() -> loaded[0], 10000));

        LocalAppDao dao = LocalAppDao.getInstance(app);
        assertEquals(1, dao.findByPackage("com.example.pockettimer").getStatus());
        assertEquals(205, dao.findByPackage("com.example.pockettimer").getVc());
        assertEquals(2, dao.findByPackage("com.example.quickscan").getStatus());
        LocalApp added = dao.findByPackage("com.example.dunedrift");
        assertEquals(0, added.getStatus());
        assertEquals("Dune Drift", added.getName());
        assertEquals(Integer.valueOf(1), added.getAppType());
        assertEquals(Integer.valueOf(0), dao.findByPackage("com.example.pockettimer").getAppType());
        assertTrue(events.contains("load"));
    }

    private static LocalApp row(String pkg, int vc) {
        LocalApp row = new LocalApp();
        row.setPname(pkg);
        row.setVc(vc);
        row.setStatus(0);
        return row;
    }

    private void installQuietly(String pkg, String label, int vc) {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo(pkg, label, vc));
    }

    private void install(String pkg, String label, int vc) {
        AppRun.systemInstalls(AppRun.packageInfo(pkg, label, vc));
    }

    /**
     * The system's job scheduler: it refuses a job whose service is not declared with the job
     * permission, and otherwise starts the job in its service, handing it the queued work.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class SystemJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            ServiceInfo service;
            try {
                service = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(job.getService(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException("Tried to schedule job for non-existent component " + job.getService());
            }
            if (!JobService.PERMISSION_BIND.equals(service.permission)) {
                throw new IllegalArgumentException(job.getService() + " does not require " + JobService.PERMISSION_BIND);
            }
            new Handler(Looper.getMainLooper()).post(() -> start(job, work, service.name));
            return super.enqueue(job, work);
        }

        private static void start(JobInfo job, JobWorkItem work, String serviceName) {
            try {
                Service service = Robolectric.buildService(Class.forName(serviceName).asSubclass(Service.class)).create().get();
                JobWorkItem[] queue = {work};
                Object callback = Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                        new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                            if (method.getName().equals("dequeueWork")) {
                                JobWorkItem next = queue[0];
                                queue[0] = null;
                                return next;
                            }
                            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                        });
                Binder binder = new Binder();
                binder.attachInterface((IJobCallback) callback, "android.app.job.IJobCallback");
                IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(new JobParameters(binder, null,
                        job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
