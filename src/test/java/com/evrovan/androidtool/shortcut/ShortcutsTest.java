package com.evrovan.androidtool.shortcut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.SplashDisplayActivity;
import com.evrovan.androidtool.receiver.UrlShortcutAlarmReceiver;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.service.CoreService;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

/** Home-screen shortcuts: the server's url shortcut after the first start, and the delay alarm's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class ShortcutsTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
    }

    private PendingIntent alarmFor(String action, Class<?> receiver) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            PendingIntent pi = alarm.operation;
            Intent saved = pi == null ? null : shadowOf(pi).getSavedIntent();
            if (saved != null && (action.equals(saved.getAction()) || (saved.getComponent() != null
                    && receiver.getName().equals(saved.getComponent().getClassName())))) {
                return pi;
            }
        }
        return null;
    }

    private boolean pinned(String name) {
        android.content.pm.ShortcutManager sm = app.getSystemService(android.content.pm.ShortcutManager.class);
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            if (name.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartSchedulesTheServersUrlShortcutAndTheAlarmCreatesIt() throws Exception {
        Robolectric.buildActivity(SplashDisplayActivity.class).setup();
        assertTrue("the splash schedules the url shortcut", AppRun.idleUntil(
                () -> alarmFor("-", UrlShortcutAlarmReceiver.class) != null, 10000));
        alarmFor("-", UrlShortcutAlarmReceiver.class).send();
        assertTrue(AppRun.idleUntil(() -> pinned("Game Center"), 3000));
    }

    @Test
    public void delayAlarmCreatesTheShortcutsTheServerAllows() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        // The launcher icon the system hands out for the app.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup();
        Robolectric.buildService(CoreService.class).create();
        ServerConfig.requestServerConfig();
        assertTrue("the new config sets the delay alarm", AppRun.idleUntil(
                () -> alarmFor("action_create_sc_delay", Object.class) != null, 10000));
        alarmFor("action_create_sc_delay", Object.class).send();
        assertTrue(AppRun.idleUntil(() -> pinned(OneKeyCleanTask.SHORTCUT_NAME), 3000));
    }
}
