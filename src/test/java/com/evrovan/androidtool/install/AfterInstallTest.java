package com.evrovan.androidtool.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.activity.SetupRecOtherActivity;
import com.evrovan.androidtool.activity.SetupRecommActivity;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.details.AppDetailItem;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.service.CoreService;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Job 5: after an install, the page of recommendations the app opens, and the rules choosing it. */
@RunWith(RobolectricTestRunner.class)
public class AfterInstallTest {

    private Application app;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() throws Exception {
        AppRun.newProcess();
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        AppRun.idleUntil(() -> false, 500);
        return c;
    }

    private Intent started(String className) throws Exception {
        return started(className, 15000);
    }

    /** Idles until an activity start of the class is seen. */
    private Intent started(String className, long ms) throws Exception {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }


    private static PackageInfo outsidePackage(String pkg, String label) {
        PackageInfo info = AppRun.packageInfo(pkg, 0);
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    private static List<String> shownPackages(ListView list) throws Exception {
        AppRun.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount(), 10000);
        ListAdapter adapter = list.getAdapter();
        List<String> pkgs = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            pkgs.add(((AppDetailItem) adapter.getItem(i)).packageName);
        }
        return pkgs;
    }

    @Test
    public void storeDownloadInstalledOpensRecommendationsOfRelatedApps() throws Exception {
        open(SliderTabPagerActivity.class, new Intent());
        AppEntry entry = new AppEntry();
        entry.appid = "104";
        entry.name = "Lane Sprint";
        entry.packagename = "com.example.lanesprint";
        entry.versioncode = 503;
        entry.downloadurl = AppRun.server() + "apk/com.example.lanesprint.apk";
        DownloadManager.getInstance().add(entry, null);
        assertNotNull("installer intent", AppRun.installer(15000));

        String apk = DownloadManager.getInstance().queryDownloadByPkgName(entry.packagename).filePath;
        AppRun.systemInstalls(app.getPackageManager().getPackageArchiveInfo(apk, 0));
        Intent page = started(SetupRecommActivity.class.getName());
        assertNotNull("recommendation page for a store install", page);

        SetupRecommActivity rec = open(SetupRecommActivity.class, page).get();
        List<String> shown = shownPackages(rec.list);
        assertTrue(shown.toString(), !shown.contains(entry.packagename));
        assertEquals("same category first", "com.example.dunedrift", shown.get(0));
        assertEquals("成功安装Lane Sprint", rec.name.getText().toString());
        DownloadManager.getInstance().delete(entry); // the manager outlives this test's app
    }

    @Test
    public void outsideInstallOpensOtherPageWithTrashSizeAndClean() throws Exception {
        PreferenceUtil.setTrashSize(app, 25L * 1024 * 1024);
        open(SliderTabPagerActivity.class, new Intent());
        AppRun.systemInstalls(outsidePackage("org.outside.camera", "Camera"));
        Intent page = started(SetupRecOtherActivity.class.getName());
        assertNotNull("other-install page", page);

        SetupRecOtherActivity other = open(SetupRecOtherActivity.class, page).get();
        List<String> shown = shownPackages(other.list);
        assertEquals("most downloaded first", "com.example.notesplus", shown.get(0));
        TextView trash = other.findViewById(R.id.tv_trash_size);
        assertTrue(trash.getText().toString(), trash.getText().toString().startsWith("25"));
        other.complete.performClick();
        assertNotNull("clean starts", started(CleanCacheActivity.class.getName()));

        // The reply named packages whose installs get no page.
        AppRun.systemInstalls(outsidePackage("com.example.dailydigest", "Daily Digest"));
        assertNull(started(SetupRecOtherActivity.class.getName(), 2000));
    }

    @Test
    public void installWhileTheScreenIsHiddenOpensThePageWhenItComesBack() throws Exception {
        ActivityController<SliderTabPagerActivity> main = open(SliderTabPagerActivity.class, new Intent());
        main.pause();
        AppRun.systemInstalls(outsidePackage("org.outside.radio", "Radio"));
        assertNull(started(SetupRecOtherActivity.class.getName(), 2000));
        main.resume();
        assertNotNull(started(SetupRecOtherActivity.class.getName()));
    }

    @Test
    public void withNoScreenOpenTheCoreServiceOpensThePage() throws Exception {
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create();
        try {
            AppRun.systemInstalls(outsidePackage("org.outside.maps", "Maps"));
            Intent page = started(SetupRecOtherActivity.class.getName());
            assertNotNull(page);
            assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            core.destroy();
        }
    }
}
