package com.evrovan.androidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.androidtool.ad.AdConfigManager;
import com.evrovan.androidtool.activity.SetupRecOtherActivity;
import com.evrovan.androidtool.receiver.OtherAppReceiver;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** App start, first-start consent and the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Test
    public void firstStartRunsInitOnceAfterTheConsentSoOneInstallOpensOnePage() throws Exception {
        AppRun.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceUtil.isMiiFilingConfirmed(app, false));
        assertEquals("the manifest's receiver only: no start-up work before the consent", 1, otherAppReceivers(app));
        Activity splash = Robolectric.buildActivity(SplashDisplayActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.btn_next).performClick();
        assertTrue(PreferenceUtil.isMiiFilingConfirmed(app, false));
        assertFalse(consent.isShowing());
        assertEquals("init() registers its receiver once", 2, otherAppReceivers(app));
        assertTrue(AppRun.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Robolectric.buildActivity(SliderTabPagerActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        AppRun.systemInstalls(AppRun.packageInfo("org.outside.camera", "Camera", 1));
        int[] pages = {0};
        AppRun.idleUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                pages[0] += i.getComponent() != null && i.getComponent().getClassName().equals(SetupRecOtherActivity.class.getName()) ? 1 : 0;
            }
            return false;
        }, 5000);
        assertEquals("one broadcast, one page", 1, pages[0]);
    }

    private static int otherAppReceivers(Application app) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.broadcastReceiver instanceof OtherAppReceiver ? 1 : 0;
        }
        return n;
    }

    @Test
    public void consentCancelFinishes() {
        Activity splash = Robolectric.buildActivity(SplashDisplayActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceUtil.isMiiFilingConfirmed(splash, false));
    }

    @Test
    public void splashShowsItsAdWithCountdownThenOpensMainScreen() throws Exception {
        AppRun.consented();
        // The server's "splash" config puts its own load-screen banners first.
        AdConfigManager.getInstance().refreshConfig();
        assertTrue(AppRun.idleUntil(() -> "2".equals(
                AdConfigManager.getInstance().getAdConfig("splash").priority[0]), 10000));
        Activity splash = Robolectric.buildActivity(SplashDisplayActivity.class).setup().get();
        assertEquals("no consent dialog once it is given", null, ShadowDialog.getLatestDialog());
        ImageView banner = splash.findViewById(R.id.splash_page);
        assertTrue("the server's load-screen banner shows", AppRun.idleUntil(() ->
                banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null, 10000));
        View skip = splash.findViewById(R.id.skip_time);
        assertTrue("the skip countdown shows", AppRun.idleUntil(() -> skip.getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppRun.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SliderTabPagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("from_int"));
        assertTrue(next.hasExtra("not_first_launch"));
        assertTrue(splash.isFinishing());
    }
}
