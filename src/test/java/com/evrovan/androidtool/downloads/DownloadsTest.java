package com.evrovan.androidtool.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.RootCancelDialog;
import com.evrovan.androidtool.RootConfigDialog;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.downloads.ui.DownloadAdapter;
import com.evrovan.androidtool.downloads.ui.DownloadListItem;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.evrovan.androidtool.view.AppButtonPresenter;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.DummyAppStateButton;
import com.mobiletool.appserver.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Downloading an app, the downloads screen, installing and the quick-setup dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DownloadsTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        AppRun.newProcess();
    }

    @Test
    public void downloadButtonFetchesPausesResumesAndInstalls() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        main.getWindow().getDecorView().findViewWithTag("tabbar:1").performClick();
        AppRun.idleUntil(() -> shownButton(main) != null, 5000);
        AppStateButton button = shownButton(main);
        button.performClick();
        DownloadManager.DownloadTask task = DownloadManager.getInstance().queryAll().get(0);
        assertEquals(DownloadManager.STATUS_RUNNING, task.status);
        button.performClick();
        AppRun.idleUntil(() -> false, 300);
        assertEquals(DownloadManager.STATUS_PAUSED, task.status);
        assertEquals(main.getString(R.string.btn_continue), text(button));

        button.performClick();
        assertTrue("the button shows the progress", AppRun.idleUntil(() -> text(button).matches("[1-9][0-9]?"), 5000));
        assertTrue(AppRun.idleUntil(() -> task.status == DownloadManager.STATUS_SUCCESS, 10000));
        AppRun.idleUntil(() -> false, 300);
        assertEquals(main.getString(R.string.btn_install), text(button));
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(task.filePath, 0);
        assertEquals(task.entry.getPname(), info.packageName);
        assertNotNull("the finished package goes to the installer", AppRun.installer(0));
    }

    @Test
    public void failedDownloadShowsRetryAndTriesAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> states = new ArrayList<Integer>();
        AppStateButton button = new AppStateButton(activity) {
            @Override
            public void onStateChanged(int from, int to, Object obj, AppEntry entry) {
                states.add(to);
                super.onStateChanged(from, to, obj, entry);
            }
        };
        AppEntry missing = entry("com.example.missing", "Missing");
        button.bind(missing, null);
        button.performClick();
        DownloadManager manager = DownloadManager.getInstance();
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(missing) == DownloadManager.STATUS_FAILED, 5000));
        AppRun.idleUntil(() -> false, 200);
        assertEquals(activity.getString(R.string.btn_retry), text(button));
        states.clear();
        button.performClick();
        AppRun.idleUntil(() -> false, 500);
        assertTrue("retry queues it again", states.contains(AppButtonPresenter.STATE_STARTED));
        assertEquals(Integer.valueOf(AppButtonPresenter.STATE_FAILED), states.get(states.size() - 1));
    }

    @Test
    public void downloadsScreenShowsSectionsInstallsStartsAllDeletesAndHotApps() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        AppEntry done = entry("com.example.notesplus", "Notes Plus");
        AppEntry failed = entry("com.example.missing", "Missing");
        AppEntry paused = entry("com.example.pockettimer", "Pocket Timer");
        manager.add(done, null);
        manager.add(failed, null);
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(done) == DownloadManager.STATUS_SUCCESS
                && manager.queryDownloadStatus(failed) == DownloadManager.STATUS_FAILED, 10000));
        manager.add(paused, null);
        manager.pause(paused);
        AppRun.installer(0);

        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.right_icon).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(DownloadActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.download_list);
        RecyclerView hot = screen.findViewById(R.id.recycler_view);
        assertTrue("hot apps and the feed ad", AppRun.idleUntil(() -> hot.getAdapter().getItemCount() > 1, 5000));
        AppRun.idleUntil(() -> false, 300);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("待安装(1)", ((TextView) row(list, 0).findViewById(R.id.di_text)).getText().toString());
        assertEquals("下载中(2)", ((TextView) row(list, 1).findViewById(R.id.di_text)).getText().toString());

        row(list, 0).findViewById(R.id.di_button).performClick();
        AppRun.idleUntil(() -> false, 300);
        assertNotNull("install all hands the finished package on", AppRun.installer(0));

        AppRun.idleUntil(() -> false, 2100); // "start all" ignores taps in its first second
        row(list, 1).findViewById(R.id.di_button).performClick();
        assertEquals(DownloadManager.STATUS_RUNNING, manager.queryDownloadStatus(paused));
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(paused) == DownloadManager.STATUS_SUCCESS
                && manager.queryDownloadStatus(failed) == DownloadManager.STATUS_FAILED, 10000));
        AppRun.idleUntil(() -> false, 300);

        View failedRow = rowShowing(list, "Missing");
        failedRow.findViewById(R.id.item_body).performClick();
        AppRun.idleUntil(() -> false, 200);
        ((ViewGroup) rowShowing(list, "Missing").findViewById(R.id.item_body)).getChildAt(3).performClick();
        AppRun.idleUntil(() -> false, 300);
        assertEquals(DownloadManager.STATUS_NONE, manager.queryDownloadStatus(failed));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aDownloadInstalledLeavesTheScreenAndComesBackWhenTheAppIsRemoved() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        AppEntry done = entry("com.example.notesplus", "Notes Plus");
        manager.add(done, null);
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(done) == DownloadManager.STATUS_SUCCESS, 10000));
        Activity screen = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.download_list);
        AppRun.idleUntil(() -> false, 300);
        assertNotNull(rowShowing(list, "Notes Plus"));
        int shown = list.getAdapter().getItemCount();
        AppRun.systemInstalls(AppRun.packageInfo("com.example.notesplus", 1));
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() < shown, 3000));
        shadowOf(app.getPackageManager()).deletePackage("com.example.notesplus");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notesplus")));
        assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == shown, 3000));
        AppRun.idleUntil(() -> false, 300);
        assertNotNull("the download is offered again", rowShowing(list, "Notes Plus"));
    }

    @Test
    public void withAutoInstallOffTheUserInstallsAndADamagedPackageIsOfferedAgain() throws Exception {
        SettingManager.setAutoInstall(app, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppStateButton button = new AppStateButton(activity);
        AppEntry notes = entry("com.example.notesplus", "Notes Plus");
        button.bind(notes, null);
        button.performClick();
        DownloadManager manager = DownloadManager.getInstance();
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(notes) == DownloadManager.STATUS_SUCCESS, 10000));
        AppRun.idleUntil(() -> false, 300);
        assertNull("no installer without the user", AppRun.installer(0));
        assertEquals(activity.getString(R.string.btn_install), text(button));

        button.performClick();
        assertNotNull(AppRun.installer(0));

        File file = new File(manager.queryDownload(notes).filePath);
        byte[] good = Files.readAllBytes(file.toPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a package".getBytes());
        }
        button.performClick();
        assertNull(AppRun.installer(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(notes) == DownloadManager.STATUS_SUCCESS, 10000));
        assertArrayEquals("the package is fetched again", good, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void quickSetupDialogsInstallOrHandOn() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        AppEntry notes = entry("com.example.notesplus", "Notes Plus");
        manager.add(notes, null);
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(notes) == DownloadManager.STATUS_SUCCESS, 10000));
        AppRun.installer(0);
        Intent ask = new Intent(app, RootConfigDialog.class).putExtra("filename", manager.queryDownload(notes).filePath)
                .putExtra("hint", "Notes Plus");

        Activity first = Robolectric.buildActivity(RootConfigDialog.class, ask).setup().get();
        first.findViewById(R.id.btn_right).performClick();
        assertTrue(SettingManager.getRootQuickSetup(app));
        assertNotNull("confirming installs the queued file", AppRun.installer(0));
        assertTrue(first.isFinishing());

        SettingManager.setRootQuickSetup(app, false);
        Activity second = Robolectric.buildActivity(RootConfigDialog.class, ask).setup().get();
        second.findViewById(R.id.btn_left).performClick();
        Intent cancel = shadowOf(app).getNextStartedActivity();
        assertEquals("a second refusal asks once more", RootCancelDialog.class.getName(), cancel.getComponent().getClassName());
        // The system hands the next screen a copy of the files; here the intent shares the list
        // that the closing dialog clears, so the copy is made the same way.
        ArrayList<RootConfigDialog.FInfo> files = new ArrayList<RootConfigDialog.FInfo>();
        files.add(new RootConfigDialog.FInfo(ask.getStringExtra("filename"), "Notes Plus", 0));
        Activity last = Robolectric.buildActivity(RootCancelDialog.class,
                new Intent(cancel).putParcelableArrayListExtra("files", files)).setup().get();
        last.findViewById(R.id.cancel).performClick();
        assertFalse(SettingManager.getRootQuickSetup(app));
        assertNotNull("refusing installs without quick setup", AppRun.installer(0));

        assertTrue("without files it only closes",
                Robolectric.buildActivity(RootCancelDialog.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void downloadListOrdersNewestFirstWithinAGroup() {
        DownloadAdapter adapter = new DownloadAdapter(app, null, null, null);
        long day = 24L * 3600 * 1000;
        DownloadAdapter.DownloadItem old = item(adapter, DownloadManager.STATUS_SUCCESS, 1_000L);
        DownloadAdapter.DownloadItem recent = item(adapter, DownloadManager.STATUS_SUCCESS, 1_000L + 40 * day);
        assertTrue("a download from 40 days later sorts first", recent.compareWith(old) < 0);
        assertTrue(old.compareWith(recent) > 0);
        DownloadAdapter.DownloadItem failed = item(adapter, DownloadManager.STATUS_FAILED, 1_000L);
        DownloadAdapter.DownloadItem none = item(adapter, DownloadManager.STATUS_NONE, 2_000L);
        assertEquals(-Integer.signum(failed.compareWith(none)), Integer.signum(none.compareWith(failed)));
    }

    private static DownloadAdapter.DownloadItem item(DownloadAdapter adapter, int status, long timestamp) {
        DownloadManager.DownloadTask task = new DownloadManager.DownloadTask();
        task.entry = entry("com.example.t" + timestamp, "T");
        task.status = status;
        task.timestamp = timestamp;
        return adapter.new DownloadItem(task);
    }

    private static AppEntry entry(String pkg, String name) {
        AppEntry entry = new AppEntry();
        entry.appid = pkg;
        entry.name = name;
        entry.packagename = pkg;
        entry.downloadurl = AppServer.baseUrl() + "apk/" + pkg + ".apk";
        return entry;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View rowShowing(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            row(list, i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row(list, i);
            }
        }
        return null;
    }

    private static AppStateButton shownButton(Activity activity) {
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof AppStateButton && v.isShown()) {
                return (AppStateButton) v;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The label the button draws. */
    private static String text(DummyAppStateButton button) throws Exception {
        Field text = DummyAppStateButton.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(button);
    }
}
