package com.evrovan.androidtool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.downloads.DownloadPathManager;
import com.evrovan.androidtool.fragment.SliderMenuFragmentNew;
import com.evrovan.androidtool.phonecallshow.settings.PhoneCallSettings;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The manage tab's screens: settings, installation packages, permissions and about. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ManageScreensTest {

    private Application app;
    private FragmentActivity main;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void openMainScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        AppRun.newProcess();
        main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        AppRun.idleUntil(() -> false, 500);
    }

    /** Clicks the manage tab's entry and starts the screen it opens. */
    private Activity openFromManageTab(int entry) throws Exception {
        ViewGroup bar = (ViewGroup) main.getWindow().getDecorView().findViewWithTag("tabbar:0").getParent();
        main.getWindow().getDecorView().findViewWithTag("tabbar:" + (bar.getChildCount() - 1)).performClick();
        AppRun.idleUntil(() -> false, 300);
        Fragment manage = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SliderMenuFragmentNew) {
                manage = f;
            }
        }
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started before
        }
        manage.getView().findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void settingSwitchesChangeWhatTheAppReads() throws Exception {
        Activity settings = openFromManageTab(R.id.manage_setting);
        ViewGroup list = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            ((Switch) list.getChildAt(i)).setChecked(i % 2 == 0);
        }
        assertTrue(SettingManager.getUpdateNotification(app));
        assertFalse(SettingManager.isLockMsgSwitchOn(app, true));
        assertTrue(SettingManager.getAutoInstall(app));
        assertFalse(SettingManager.getRootQuickSetup(app));
        ((Switch) list.getChildAt(0)).setChecked(false);
        assertFalse(SettingManager.getUpdateNotification(app));
    }

    @Test
    public void installationPackagesListsApksAndInstallsTheTappedOne() throws Exception {
        File dir = DownloadPathManager.getInstance(app).getDownloadDir("apk");
        try (InputStream in = new URL(AppServer.baseUrl() + "apk/com.example.blockgarden.apk").openStream()) {
            Files.copy(in, new File(dir, "blockgarden.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity screen = openFromManageTab(R.id.manage_apk);
        ListView list = screen.findViewById(R.id.list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        new File(dir, "blockgarden.apk").delete();
    }

    @Test
    public void permissionRowsTurnTheirFeaturesOnAndTheIconHides() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<SliderTabPagerActivity> controller = Robolectric.buildActivity(
                SliderTabPagerActivity.class, new Intent()).setup();
        View icon = controller.get().findViewById(R.id.iv_permission);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        PermissionSwitchActivity screen = Robolectric.buildActivity(PermissionSwitchActivity.class, next).setup().get();
        screen.findViewById(R.id.permission_notify_btn).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(nm).setNotificationsEnabled(true); // the user's part on the system page
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.permission_call_btn).performClick();
        assertTrue(PhoneCallSettings.isEnabled(app));
        controller.pause().resume();
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void aboutOpensFromSettingsAndShowsTheNewVersion() throws Exception {
        assertTrue("the version check found a new version", AppRun.idleUntil(
                () -> !PreferenceUtil.getString(app, AboutActivity.sNewVersion, "").isEmpty(), 10000));
        Activity settings = openFromManageTab(R.id.manage_setting);
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        list.getChildAt(4).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("版本 9.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        TextView line = about.findViewById(R.id.about_new_version);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals("发现新版本 9.1.0", line.getText().toString());
    }
}
