package com.evrovan.androidtool.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Junk clean from the manage tab: the scan over files this run made, unchecking, the clean and the report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CleanTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        java.lang.reflect.Field admin = com.evrovan.androidtool.device.AdminManager.class.getDeclaredField("sInstance");
        admin.setAccessible(true);
        admin.set(null, null);
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private void installed(String pkg) {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo(pkg, 0));
    }

    private Intent started(Class<?> screen, long ms) throws Exception {
        Intent[] found = new Intent[1];
        AppRun.idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    /** Clicks the check box of one result row, as the user taps it. */
    private static void tap(ResultAdapter adapter, ExpandableListView list, int group, int child) {
        View row = child < 0 ? adapter.getGroupView(group, false, null, list)
                : adapter.getChildView(group, child, false, null, list);
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            if (((ViewGroup) row).getChildAt(i) instanceof CheckBox) {
                ((ViewGroup) row).getChildAt(i).performClick();
            }
        }
    }

    private static int indexOf(java.util.List<?> items, java.util.function.Predicate<Object> p) {
        for (int i = 0; i < items.size(); i++) {
            if (p.test(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean adShown(View view) {
        if (view instanceof com.evrovan.androidtool.view.CleanAdItemView) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (adShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void manageTabScansCleansExactlyTheCheckedItemsAndOpensTheReport() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File ownCache = file(app.getCacheDir(), "images.tmp", 30000);
        installed("com.example.notesplus");
        installed("com.example.pageturner");
        File keptCache = file(new File(sd, "Android/data/com.example.notesplus/cache"), "c.bin", 40000);
        File goneCache = file(new File(sd, "Android/data/com.example.pageturner/cache"), "c.bin", 50000);
        File residual = file(new File(sd, "Android/data/com.example.removed/files"), "left.dat", 20000);
        File keptLog = file(new File(sd, "Download"), "keep.log", 10000);
        File tmp = file(new File(sd, "Download"), "old.tmp", 60000);
        File thumb = file(new File(sd, "DCIM/.thumbnails"), "t1.jpg", 5000);
        File apk = file(new File(sd, "Download"), "broken.apk", 70000);
        File photo = file(new File(sd, "DCIM"), "photo.jpg", 9000);
        ActivityManager am = (ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                "com.example.pageturner", 4242, new String[]{"com.example.pageturner"});
        shadowOf(am).setProcesses(Collections.singletonList(proc));

        Activity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        String[] tabs = main.getResources().getStringArray(com.evrovan.androidtool.game.CmGameHelper.isCmGameEnabled()
                ? R.array.tab_have_game_names : R.array.tab_names);
        main.getWindow().getDecorView().findViewWithTag("tabbar:" + (tabs.length - 1)).performClick();
        AppRun.idleUntil(() -> main.findViewById(R.id.manage_clean) != null, 20000);
        main.findViewById(R.id.manage_clean).performClick();
        Intent open = started(CleanCacheActivity.class, 3000);
        assertNotNull("the manage tab opens the clean", open);

        CleanCacheActivity clean = Robolectric.buildActivity(CleanCacheActivity.class, open).setup().get();
        TextView button = clean.findViewById(R.id.progress_button);
        ExpandableListView list = clean.findViewById(R.id.lv_detail);
        ResultAdapter adapter = (ResultAdapter) list.getExpandableListAdapter();
        assertTrue("the scan finishes", AppRun.idleUntil(() -> adapter.getGroup(0).allScanFinished, 30000));
        assertTrue("the ad slot shows in the list", AppRun.idleUntil(() -> adShown(list), 10000));
        TextView groupName = (TextView) ((ViewGroup) adapter.getGroupView(1, false, null, list)).getChildAt(0);
        assertTrue("group rows can be read on the list's white frame", groupName.getCurrentTextColor() != android.graphics.Color.WHITE);
        ScanResultGroup caches = adapter.getGroup(1);
        ScanResultGroup files = adapter.getGroup(2);
        assertEquals(1, adapter.getGroup(0).processes.size());
        assertEquals("own cache, two apps' caches, a removed app's folder", 4, caches.caches.size());
        assertEquals("two junk files and a thumbnail", 3, files.files.size());
        assertEquals(1, adapter.getGroup(3).apks.size());
        assertFalse("an apk no installed app owns starts unchecked", adapter.getGroup(3).apks.get(0).checked);

        // The user keeps one app's cache and one log, and checks the apk.
        tap(adapter, list, 1, indexOf(caches.caches, c -> ((CacheInfo) c).getPath().contains("notesplus")));
        tap(adapter, list, 2, indexOf(files.files, f -> ((com.evrovan.androidtool.file.FileInfo) f).path.endsWith("keep.log")));
        tap(adapter, list, 3, 0);
        long own = caches.caches.get(indexOf(caches.caches, c -> ((CacheInfo) c).getType() == 0)).getSize();
        assertTrue(adapter.getGroup(3).apks.get(0).checked);
        button.performClick();

        Intent report = started(CleanReportActivity.class, 10000);
        assertNotNull("the report opens after the clean", report);
        assertTrue("the process was ended", shadowOf(am).getBackgroundPackage() != null
                && shadowOf(am).getBackgroundPackage().equals("com.example.pageturner"));
        long freed = own + 50000 + 20000 + 60000 + 5000 + 70000;
        assertEquals(freed, report.getLongExtra(CleanReportActivity.EXTRA_CLEANED_TOTAL_SIZE, -1));
        for (File gone : new File[]{ownCache, goneCache, residual, tmp, thumb, apk}) {
            assertFalse(gone + " is cleaned", gone.exists());
        }
        for (File kept : new File[]{keptCache, keptLog, photo}) {
            assertTrue(kept + " is kept", kept.exists());
        }

        // The report: the freed size once, then the bid cards and the recommended apps not installed.
        CleanReportActivity shown = Robolectric.buildActivity(CleanReportActivity.class, report).setup().get();
        assertEquals(CleanSizeFormatter.formatText(app, freed) + " cleaned",
                ((TextView) shown.findViewById(R.id.clean_report_header_title)).getText().toString());
        RecommendAdapter recs = (RecommendAdapter) ((android.widget.HeaderViewListAdapter)
                ((android.widget.ListView) shown.findViewById(R.id.lv_recommend)).getAdapter()).getWrappedAdapter();
        assertTrue(AppRun.idleUntil(() -> recs.getCount() == 3 + 8, 15000));
        java.util.List<String> pkgs = new java.util.ArrayList<>();
        for (int i = 0; i < recs.getCount(); i++) {
            Object item = recs.getItem(i);
            pkgs.add(item instanceof com.evrovan.androidtool.model.AdEntity
                    ? ((com.evrovan.androidtool.model.AdEntity) item).appInfo.packageName
                    : ((RecommendListResponse.RecommendItem) item).packageName);
        }
        assertEquals("the card, then the ads but the one repeating the card",
                java.util.Arrays.asList("com.example.quickscan", "com.example.tiletumble", "com.example.dailydigest"),
                pkgs.subList(0, 3));
        assertFalse(pkgs.contains("com.example.notesplus") || pkgs.contains("com.example.pageturner"));
    }

    private View lockEntry() {
        CleanReportActivity report = Robolectric.buildActivity(CleanReportActivity.class,
                new Intent(app, CleanReportActivity.class).putExtra("from_inner", 0)).setup().get();
        return report.findViewById(R.id.clean_report_header_admin);
    }

    @Test
    public void reportOffersTheScreenLockThreeTimesADayUnlessAdminIsActive() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_DEVICE_ADMIN, true);
        PreferenceUtil.putInt(app, com.evrovan.androidtool.serverconfig.ServerConfig.CONFIG_SC_LOCKSCREEN_ENABLE, 1);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, lockEntry().getVisibility());
        }
        assertEquals(View.GONE, lockEntry().getVisibility());

        com.evrovan.androidtool.shortcut.GameBoxPrefs.setLockCount(app, 0);
        View entry = lockEntry();
        entry.performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        shadowOf((android.app.admin.DevicePolicyManager) app.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new android.content.ComponentName(app, com.evrovan.androidtool.device.AdminManager.Receiver.class));
        assertEquals("hidden once admin is active", View.GONE, lockEntry().getVisibility());
    }

    private Activity mainScreenLeftWithBack() throws Exception {
        SliderTabPagerActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        AppRun.idleUntil(() -> false, 500);
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
        AppRun.idleUntil(() -> false, 500);
        return main;
    }

    @Test
    public void leavingOnVivoOffersTheLauncherGuideWhichOpensTheCleanOrTheReport() throws Exception {
        String maker = android.os.Build.MANUFACTURER;
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "MANUFACTURER", "vivo");
        try {
            shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                    .setNotificationsEnabled(false);
            PreferenceUtil.setTrashSize(app, 3 * 1024 * 1024L);
            mainScreenLeftWithBack();
            Intent guide = started(com.evrovan.androidtool.notification.permission.LauncherCleanGuideDialog.class, 3000);
            assertNotNull("leaving offers the launcher clean guide", guide);
            Activity dialog = Robolectric.buildActivity(com.evrovan.androidtool.notification.permission.LauncherCleanGuideDialog.class, guide).setup().get();
            dialog.findViewById(R.id.ok).performClick();
            Intent clean = started(CleanCacheActivity.class, 1000);
            assertEquals(9, clean.getIntExtra("from", 0));

            CleanStateManager.getInstance().setCleaned(true);
            dialog = Robolectric.buildActivity(com.evrovan.androidtool.notification.permission.LauncherCleanGuideDialog.class, guide).setup().get();
            dialog.findViewById(R.id.ok).performClick();
            assertNotNull("a clean just done opens the report", started(CleanReportActivity.class, 1000));
            CleanStateManager.getInstance().setCleaned(false);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "MANUFACTURER", maker);
        }
    }

    @Test
    public void leavingWithTheRobotGuideOnOffersTheOneKeyCleanShortcut() throws Exception {
        PreferenceUtil.putInt(app, com.evrovan.androidtool.serverconfig.ServerConfig.CONFIG_ROBOT_GUIDE_EXIT, 1);
        // The system's part: the launcher knows the app's icon (Robolectric does not load it).
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new android.graphics.drawable.ColorDrawable(0xFF3161B3));
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) mainScreenLeftWithBack();
        com.evrovan.androidtool.shortcut.CleanRobotGuideFragment guide = (com.evrovan.androidtool.shortcut.CleanRobotGuideFragment)
                main.getSupportFragmentManager().findFragmentByTag("clean_robot_guide");
        assertNotNull("leaving shows the clean robot guide", guide);
        guide.getDialog().findViewById(R.id.btn_ok).performClick();
        Intent target = com.evrovan.androidtool.shortcut.OneKeyCleanTask.shortcutIntent(app);
        assertTrue("the one-key clean shortcut is on the home screen", AppRun.idleUntil(() ->
                com.evrovan.androidtool.shortcut.ShortcutChecker.hasShortcut(com.evrovan.androidtool.MobileTools.getInstance(),
                        com.evrovan.androidtool.shortcut.OneKeyCleanTask.SHORTCUT_NAME, target), 5000));
    }
}
