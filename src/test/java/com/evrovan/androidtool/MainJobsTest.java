package com.evrovan.androidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evrovan.androidtool.self.SelfUpdateDialog;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's own jobs: self-update, update badge, auto-download, QR scan, browser links, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class MainJobsTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setMiiFilingConfirmed(app, true);
        AppRun.newProcess();
    }

    private ActivityController<SliderTabPagerActivity> main(Intent intent) {
        return Robolectric.buildActivity(SliderTabPagerActivity.class, intent).setup();
    }

    private static Dialog selfUpdateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SelfUpdateDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void selfUpdateIsOfferedDownloadedAndInstalled() throws Exception {
        ActivityController<SliderTabPagerActivity> main = main(new Intent());
        // The version check answers on its own thread: the offer shows on the resume after it.
        assertTrue("the main screen offers the update", AppRun.idleUntil(() -> {
            if (selfUpdateDialog() == null && !PreferenceUtil.getString(app, "nvc", "").isEmpty()) {
                main.pause().resume();
            }
            return selfUpdateDialog() != null;
        }, 10000));
        assertEquals("9.1.0", PreferenceUtil.getString(app, "nvs", ""));
        Dialog offer = selfUpdateDialog();
        offer.findViewById(R.id.dialog_btn_right).performClick();
        Intent[] installer = new Intent[1];
        assertTrue("the new package reaches the installer", AppRun.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installer[0] = next;
            }
            return installer[0] != null;
        }, 15000));
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
    }
}
