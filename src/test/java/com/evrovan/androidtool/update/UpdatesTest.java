package com.evrovan.androidtool.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.PromoteWebBrowserActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.game.CmGameHelper;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.notification.internal.UpdateNotifyTask;
import com.evrovan.androidtool.service.SgToolAccessibilityService;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SettingManager;
import com.mobiletool.appserver.AppServer;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** App updates (manage screen, update notification), outside downloads and the install helper service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdatesTest.ShadowNodeSearch.class)
public class UpdatesTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        // Frames come with the clock, so a spinning loading view cannot hold a screen's start.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        UpdateAppFragment.reset();
    }

    /** The system's part: the package is installed at this version, and the system says so. */
    private void installed(String pkg, int versionCode) throws Exception {
        AppRun.systemInstalls(AppRun.packageInfo(pkg, versionCode));
        AppRun.idleUntil(() -> false, 300);
    }

    private static String taskFile(String pkg) {
        DownloadManager.DownloadTask task = DownloadManager.getInstance().queryDownloadByPkgName(pkg);
        return task == null ? null : task.filePath;
    }

    @Test
    public void manageTabCountsTheOlderAppAndItsUpdateInstalls() throws Exception {
        installed("com.example.notesplus", 700);
        Activity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        String[] tabs = main.getResources().getStringArray(CmGameHelper.isCmGameEnabled()
                ? R.array.tab_have_game_names : R.array.tab_names);
        main.getWindow().getDecorView().findViewWithTag("tabbar:" + (tabs.length - 1)).performClick();
        assertTrue("the manage tab counts one update", AppRun.idleUntil(() -> {
            TextView count = main.findViewById(R.id.manage_update_count);
            return count != null && count.isShown() && "1".contentEquals(count.getText());
        }, 30000));
        main.findViewById(R.id.manage_update).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        while (open.getComponent() == null || !AppManageActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }

        AppManageActivity screen = Robolectric.buildActivity(AppManageActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        assertTrue(AppRun.idleUntil(() -> list.getChildCount() > 1, 10000));
        View row = list.getChildAt(1);
        assertEquals("Notes Plus", ((TextView) row.findViewById(R.id.app_title)).getText().toString());

        row.findViewById(R.id.app_download_button).performClick();
        Intent install = AppRun.installer(15000);
        assertNotNull("the installer opens on the downloaded update", install);
        assertTrue(taskFile("com.example.notesplus").endsWith("com.example.notesplus_720.apk"));
    }

    @Test
    public void updateNotificationOfARecentAppStartsItsUpdate() throws Exception {
        installed("com.example.pageturner", 600);
        new UpdateNotifyTask().start(app, null, true, true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.idleUntil(() -> shadowOf(nm).getNotification(R.id.notification_update_app) != null, 10000));
        Notification shown = shadowOf(nm).getNotification(R.id.notification_update_app);
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("recent", click.getStringExtra("type"));
        assertEquals("204", click.getStringExtra("app_id"));

        Robolectric.buildActivity(AppManageActivity.class, click).setup();
        assertNotNull("the recent app's update downloads and installs", AppRun.installer(15000));
        assertTrue(taskFile("com.example.pageturner").endsWith("com.example.pageturner_610.apk"));
    }

    @Test
    public void outsideDownloadIsReadReportedAndInstalled() throws Exception {
        PromoteWebBrowserActivity page = Robolectric.buildActivity(PromoteWebBrowserActivity.class,
                new Intent().putExtra(PromoteWebBrowserActivity.URL_KEY, AppServer.baseUrl() + "promote")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String apk = AppServer.baseUrl() + "apk/com.example.pockettimer.apk";
        client.shouldOverrideUrlLoading(web, apk);
        client.shouldOverrideUrlLoading(web, apk);

        assertNotNull("the outside package is installed", AppRun.installer(15000));
        assertTrue("the package read from the file is reported", AppRun.idleUntil(() -> lastUpload(apk) != null, 5000));
        Map<String, String> report = lastUpload(apk);
        assertEquals("com.example.pockettimer", report.get("pname"));
        assertEquals("205", report.get("pvc"));
    }

    @Test
    public void outsideDownloadOfTheInstalledVersionIsReportedButNotInstalled() throws Exception {
        installed("com.example.dailydigest", 182);
        String apk = AppServer.baseUrl() + "apk/com.example.dailydigest.apk";
        AppEntry entry = new AppEntry();
        entry.externalType = 3;
        entry.name = "outside";
        entry.downloadurl = apk;
        DownloadManager.getInstance().add(entry, null);
        assertTrue(AppRun.idleUntil(() -> lastUpload(apk) != null, 15000));
        assertEquals("com.example.dailydigest", lastUpload(apk).get("pname"));
        assertNull("the same version is not installed again", AppRun.installer(1000));
    }

    private static Map<String, String> lastUpload(String url) {
        Map<String, String> last = null;
        for (Map<String, String> upload : AppServer.uploads()) {
            if (url.equals(upload.get("url"))) {
                last = upload;
            }
        }
        return last;
    }

    @Test
    public void quickSetupClicksInstallButNeverConfirmsAnUninstall() throws Exception {
        SettingManager.setRootQuickSetup(app, true);
        AppEntry entry = new AppEntry();
        entry.appid = "203";
        entry.name = "Quick Scan";
        entry.packagename = "com.example.quickscan";
        entry.versioncode = 431;
        entry.downloadurl = AppServer.baseUrl() + "apk/com.example.quickscan.apk";
        DownloadManager.getInstance().add(entry, null);
        assertNotNull(AppRun.installer(15000));
        SgToolAccessibilityService service = Robolectric.setupService(SgToolAccessibilityService.class);

        List<String> clicked = new ArrayList<String>();
        AccessibilityNodeInfo install = window(clicked, "Quick Scan", "取消", "安装");
        service.onAccessibilityEvent(event(7, install));
        assertEquals("[安装]", clicked.toString());

        clicked.clear();
        AccessibilityNodeInfo confirm = window(clicked, "卸载此应用", "取消", "确定");
        service.onAccessibilityEvent(event(8, confirm));
        service.onAccessibilityEvent(event(9, window(clicked, "卸载此应用", "取消", "确认")));
        assertEquals("[]", clicked.toString());
    }

    /** An installer window: a root holding one node per text; returns the last node (the button). */
    private static AccessibilityNodeInfo window(List<String> clicked, String... texts) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo node = null;
        for (final String text : texts) {
            node = AccessibilityNodeInfo.obtain();
            node.setText(text);
            node.setEnabled(true);
            shadowOf(node).setOnPerformActionListener((action, args) -> {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    clicked.add(text);
                }
                return true;
            });
            shadowOf(root).addChild(node);
        }
        return node;
    }

    private static AccessibilityEvent event(int windowId, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ShadowAccessibilityRecord record = Shadow.extract(event);
        record.setSourceNode(source);
        record.setWindowId(windowId);
        return event;
    }

    /** The system's search of a window's nodes by text (contains, ignoring case), which Robolectric leaves out. */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowNodeSearch extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo self;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<AccessibilityNodeInfo>();
            collect(self, text.toLowerCase(), found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
            if (node.getText() != null && node.getText().toString().toLowerCase().contains(text)) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), text, found);
            }
        }
    }
}
