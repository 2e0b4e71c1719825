package com.evrovan.androidtool.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.SplashDisplayActivity;
import com.evrovan.androidtool.account.PersonalCenterActivity;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.view.CleanAdItemView;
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

/** The ad slots: config, the feed-ad waterfall, big-image ads, the launch pop-up and the reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AdSlotsTest {

    private Application app;

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.newProcess();
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
        // PreferenceUtil keeps its preferences across the tests of a class.
        PreferenceUtil.setPersonalCenterAdShowNum(0);
    }

    private static int received(String path) {
        return AppServer.received(path).size();
    }

    /** Requests to path whose parameter key has the value. */
    private static int received(String path, String key, String value) {
        int n = 0;
        for (java.util.Map<String, String> m : AppServer.received(path)) {
            n += value.equals(m.get(key)) ? 1 : 0;
        }
        return n;
    }

    /** The server's config, as the splash screen loads it. */
    private void serverConfig() throws Exception {
        AdConfigManager.getInstance().refreshConfig();
        assertTrue(AppRun.idleUntil(() -> PreferenceUtil.getAdConfig(app).contains("personal_center"), 10000));
    }

    @Test
    public void configComesFromTheAssetThenTheServerAndIsKeptAnHour() throws Exception {
        // A new user's cache is filled from the bundled asset, in the shape the cache is read in.
        assertTrue(AppRun.idleUntil(() -> PreferenceUtil.getAdConfig(app).contains("\"items\""), 5000));
        int asked = received("ad/config");
        Robolectric.buildActivity(SplashDisplayActivity.class).setup();
        assertTrue(AppRun.idleUntil(() -> PreferenceUtil.getAdConfig(app).contains("personal_center"), 10000));
        assertEquals(asked + 1, received("ad/config"));
        AdConfig pc = AdConfigManager.getInstance().getAdConfig("personal_center");
        assertArrayEquals(new String[]{"3", "1"}, pc.priority);
        assertEquals(2, pc.showLimit);
        // Within the hour the cache is used, not the network.
        AdConfigManager.getInstance().refreshConfig();
        AppRun.idleUntil(() -> false, 500);
        assertEquals(asked + 1, received("ad/config"));
    }

    @Test
    public void personalCenterShowsTheQdAdAndReportsShowAndClick() throws Exception {
        serverConfig();
        Activity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        ViewGroup slot = pc.findViewById(R.id.ad_container);
        assertTrue(AppRun.idleUntil(() -> slot.getChildCount() > 0, 10000));
        CleanAdItemView ad = (CleanAdItemView) slot.getChildAt(0);
        assertEquals("Notes Plus", ((TextView) ad.findViewById(R.id.tv_ad_title)).getText().toString());
        assertTrue(AppRun.idleUntil(() -> received("report/ad/show", "cid", "9004") > 0, 5000));
        ad.findViewById(R.id.btn_ad).performClick();
        assertTrue(AppRun.idleUntil(() -> received("report/ad/click", "cid", "9004") > 0, 5000));
    }

    @Test
    public void aQdAdForAnInstalledAppGivesWayToTheNextSourceOnce() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo("com.example.dunedrift", 0));
        serverConfig();
        int asked = received("qd/ad", "poskey", "clean_cache");
        PreferenceUtil.setLastPermissionConfirmDialogShowTime(app, System.currentTimeMillis());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity clean = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
        assertTrue(AppRun.idleUntil(() -> {
            ViewGroup c = clean.findViewById(R.id.native_ad_container);
            return c != null && c.getChildCount() == 1;
        }, 10000));
        assertEquals(asked + 1, received("qd/ad", "poskey", "clean_cache"));
        // The slot's third source (GDT) is not asked as well.
        AppRun.idleUntil(() -> false, 500);
        for (java.util.Map<String, String> p : AppServer.received("pingback.gif")) {
            assertFalse(p.toString(), "CleanCacheActivity".equals(p.get("page")) && "GDT".equals(p.get("type")));
        }
    }

    @Test
    public void theDailyLimitKeepsTheSlotEmpty() throws Exception {
        serverConfig();
        PreferenceUtil.setPersonalCenterAdShowNum(2);
        // DateUtils.isToday reads the emulated clock of the Android host.
        PreferenceUtil.setLastPersonalCenterAdShowTime(org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        int asked = received("qd/ad");
        Activity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        AppRun.idleUntil(() -> false, 1500);
        assertEquals(0, ((ViewGroup) pc.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(asked, received("qd/ad"));
    }

    @Test
    public void theOperatedLaunchDialogShowsWhenTheMainScreenOpensFromAnotherEntry() throws Exception {
        serverConfig();
        // A new user's first launch is taken by the one-key sheet (and the voice bubble and the
        // home pop-up, each shown once); the user closes the sheet and leaves.
        ActivityController<SliderTabPagerActivity> first =
                Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup();
        FragmentManager fm = first.get().getSupportFragmentManager();
        assertTrue(AppRun.idleUntil(() -> fm.findFragmentByTag("install") != null, 15000));
        ((DialogFragment) fm.findFragmentByTag("install")).getDialog().findViewById(R.id.iv_close).performClick();
        // The user looks at the screen a few seconds (of the host's clock) before leaving.
        long closed = SystemClock.uptimeMillis();
        assertTrue(AppRun.idleUntil(() -> SystemClock.uptimeMillis() > closed + 3000, 60000));
        assertNull(fm.findFragmentByTag("recommend_dialog"));
        first.pause().stop().destroy();
        // Later the main screen opens from another entry than the launcher: the downloads
        // screen's hot-app list ("more").
        int asked = received("recommend/dialog");
        Activity downloads = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
        assertTrue(AppRun.idleUntil(() -> downloads.findViewById(R.id.more) != null, 15000));
        downloads.findViewById(R.id.more).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("DownloadActivity", open.getStringExtra("from"));
        SliderTabPagerActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, open).setup().get();
        assertTrue(AppRun.idleUntil(() ->
                main.getSupportFragmentManager().findFragmentByTag("recommend_dialog") != null, 15000));
        assertEquals(asked + 1, received("recommend/dialog"));
        assertTrue(PreferenceUtil.isShowRecommendDialog());
    }

    @Test
    public void theCleanReportShowsBigImageAdsAndReportsTheirClick() throws Exception {
        Activity report = Robolectric.buildActivity(com.evrovan.androidtool.clean.CleanReportActivity.class, new Intent()).setup().get();
        ViewGroup qd = report.findViewById(R.id.qd_ad);
        assertTrue(AppRun.idleUntil(() -> qd.findViewWithTag("big_qd") != null, 10000));
        assertEquals(1, received("big/image/ad", "poskey", "report_clean"));
        android.view.View ad = qd.findViewWithTag("big_qd");
        ad.performClick();
        assertTrue(AppRun.idleUntil(() -> received("pingback.gif", "event", "big_img_ad_click") > 0, 5000));
    }

    @Test
    public void aBigImageAdTitleWithAPercentSignShowsAsSent() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.evrovan.androidtool.adimage.view.QdBigAdView view = new com.evrovan.androidtool.adimage.view.QdBigAdView(
                host, com.evrovan.androidtool.adimage.AdConstants.CleanScene.clean_report);
        com.evrovan.androidtool.adimage.model.AdAppEntry entry = new com.evrovan.androidtool.adimage.model.AdAppEntry();
        entry.title = "50% off";
        view.bindAd(entry);
        view.reportImpression();
        assertEquals("50% off", ((TextView) view.findViewById(R.id.ad_txt)).getText().toString());
    }
}
