package com.evrovan.androidtool.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.device.AdminManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/** The screen-lock prompt and the lock, the lock screens from their broadcasts, and the one-key speed-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class LockScreensTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        Field admin = AdminManager.class.getDeclaredField("sInstance");
        admin.setAccessible(true);
        admin.set(null, null);
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
    }

    private Intent started(Class<?> screen, long ms) throws Exception {
        Intent[] found = new Intent[1];
        AppRun.idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())
                        || screen == DevicePolicyManager.class && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    @Test
    public void manageTabPromptAsksForAdminRightsAndThenTheScreenLocks() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN, true);
        Activity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        String[] tabs = main.getResources().getStringArray(com.evrovan.androidtool.game.CmGameHelper.isCmGameEnabled()
                ? R.array.tab_have_game_names : R.array.tab_names);
        // The prompt is offered below Android 8.0 only: the device is one.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            main.getWindow().getDecorView().findViewWithTag("tabbar:" + (tabs.length - 1)).performClick();
            AppRun.idleUntil(() -> main.findViewById(R.id.manage_clean) != null, 20000);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog prompt = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_open) != null) {
                prompt = d;
            }
        }
        assertNotNull("the manage tab offers the screen lock", prompt);
        prompt.findViewById(R.id.btn_open).performClick();
        Intent ask = started(DevicePolicyManager.class, 2000);
        assertNotNull("open asks for the admin rights", ask);
        ComponentName receiver = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertNotNull("the admin receiver and its policies are declared",
                app.getPackageManager().getReceiverInfo(receiver, PackageManager.GET_META_DATA).metaData
                        .get(DeviceAdminPolicy.KEY));
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse("no lock before the rights are granted", keyguard.isKeyguardLocked());

        // The system's part: the user grants the rights; the next accepted start locks the screen.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent().putExtra("has_splash", 1)).setup();
        assertTrue("the screen is locked", keyguard.isKeyguardLocked());
    }

    /** The core service the app keeps running, and the system's broadcast; returns the screen it starts. */
    private Intent broadcastStarts(String action, Class<?> screen) throws Exception {
        Field registered = com.evrovan.androidtool.util.ReceiverRegistrar.class.getDeclaredField("sShortcutReceiver");
        registered.setAccessible(true);
        registered.set(null, null);
        Robolectric.buildService(com.evrovan.androidtool.service.CoreService.class).create();
        app.sendBroadcast(new Intent(action));
        return started(screen, 3000);
    }

    @Test
    public void screenOffShowsTheToolsLockWithWeatherThenTheRecommendation() throws Exception {
        PreferenceUtil.putInt(app, com.evrovan.androidtool.serverconfig.ServerConfig.CONFIG_SC_LOCKSCREEN_ENABLE, 1);
        // The framework's clock (DateUtils.isToday) reads today's date, as the app's does.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(
                System.currentTimeMillis() - org.robolectric.shadows.ShadowSystem.currentTimeMillis()));
        // As the server's config says (lock_tool_count): the tools page twice a day.
        PreferenceUtil.putInt(app, com.evrovan.androidtool.serverconfig.ServerConfig.CONFIG_LOCK_TOOL_MAX_COUNT, 2);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(31.0);
        here.setLongitude(121.0);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        Intent first = broadcastStarts(Intent.ACTION_SCREEN_OFF, CommonLockScreenActivity.class);
        assertNotNull("screen off shows the lock screen", first);
        assertEquals(CommonLockScreenActivity.TYPE_LOCK_TOOL, first.getIntExtra(CommonLockScreenActivity.EXTRA_TYPE, 0));
        Activity tools = Robolectric.buildActivity(CommonLockScreenActivity.class, first).setup().get();
        android.widget.TextView temp = tools.findViewById(R.id.notify_celsius_txt);
        assertTrue("the weather of the nearest city shows", AppRun.idleUntil(() ->
                tools.findViewById(R.id.notify_weather_msg).getVisibility() == android.view.View.VISIBLE
                        && temp.getText().toString().contains("11"), 10000));
        tools.findViewById(R.id.tool_ext).performClick();
        assertNotNull("speed-up opens the one-key clean", started(com.evrovan.androidtool.shortcut.OneKeyCleanAnimationActivity.class, 1000));
        assertTrue(tools.isFinishing());

        // The tools page has had its day's count: the recommendation page follows.
        LockPrefs.setToolCount(app, 99);
        Intent second = broadcastStarts(Intent.ACTION_SCREEN_OFF, CommonLockScreenActivity.class);
        assertEquals(CommonLockScreenActivity.TYPE_LOCK_REC, second.getIntExtra(CommonLockScreenActivity.EXTRA_TYPE, 0));
        Activity rec = Robolectric.buildActivity(CommonLockScreenActivity.class, second).setup().get();
        android.support.v7.widget.RecyclerView list = rec.findViewById(R.id.common_lock_msg_panel);
        assertTrue("one recommendation shows", AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 1
                || rec.findViewById(R.id.tt_ad_container).getVisibility() == android.view.View.VISIBLE, 10000));
        // Home closes it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppRun.idleUntil(rec::isFinishing, 2000);
        assertTrue("home closes the lock screen", rec.isFinishing());
    }

    private static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void powerConnectedShowsTheChargingLockWithLevelTimeToFullAndCards() throws Exception {
        PreferenceUtil.putInt(app, com.evrovan.androidtool.serverconfig.ServerConfig.CONFIG_CHARGE_LOCK_ENABLE, 1);
        // The server's ad order for the lock screens (fetched as the splash does): its own recommendation first, then GDT.
        com.evrovan.androidtool.ad.AdConfigManager.getInstance().refreshConfig();
        assertTrue(AppRun.idleUntil(() -> "2".equals(com.evrovan.androidtool.ad.AdConfigManager.getInstance()
                .getAdConfig("report_lock").priority[0]), 15000));
        Intent open = broadcastStarts(Intent.ACTION_POWER_CONNECTED, com.evrovan.androidtool.ChargeLockActivity.class);
        assertNotNull("power connected shows the charging lock", open);
        Activity lock = Robolectric.buildActivity(com.evrovan.androidtool.ChargeLockActivity.class, open).setup().get();
        android.view.View screen = AppRun.screen(lock);
        assertTrue("the clock shows", shows(screen, ":"));
        // The system's part: the battery reports its level while charging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_CHARGING);
        com.evrovan.androidtool.MobileTools.getInstance().sendBroadcast(battery);
        assertTrue("level and time to full", AppRun.idleUntil(() -> shows(screen, "50%") && shows(screen, "分钟充满"), 3000));
        assertTrue("the first recommendation not installed shows as a card",
                AppRun.idleUntil(() -> shows(screen, "Write it down before you forget"), 10000));
    }

    @Test
    public void speedUpFromTheLockScreenEndsBackgroundAppsAndSaysWhatWasFreed() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo("com.example.pockettimer", 0));
        Intent fromLock = new Intent(app, com.evrovan.androidtool.shortcut.OneKeyCleanAnimationActivity.class)
                .putExtra("refer_page", CommonLockScreenActivity.PAGE).putExtra("from_lock", true);
        Activity speedup = Robolectric.buildActivity(com.evrovan.androidtool.shortcut.OneKeyCleanAnimationActivity.class, fromLock)
                .setup().get();
        android.view.View screen = AppRun.screen(speedup);
        assertTrue("it says what was freed", AppRun.idleUntil(() -> shows(screen, "释放内存") || shows(screen, "手机已经很快了"), 5000));
        assertEquals("the background app was ended", "com.example.pockettimer",
                shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue("then it closes", AppRun.idleUntil(speedup::isFinishing, 3000));
    }

    private static final class DeviceAdminPolicy {
        static final String KEY = "android.app.device_admin";
    }
}
