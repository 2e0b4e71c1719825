package com.evrovan.androidtool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app under Robolectric from the manifest's launcher, with
 * the stand-in server, goes through consent, splash and the main screen's tabs, and writes a
 * picture of each to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server: " + AppRun.server());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("consent: " + AppRun.shot(consent.getWindow().getDecorView(), "1-consent"));
            consent.findViewById(R.id.btn_next).performClick();
        }
        AppRun.idleUntil(() -> splash.findViewById(R.id.skip_time) != null
                && splash.findViewById(R.id.skip_time).getVisibility() == View.VISIBLE, 8000);
        System.out.println("splash: " + AppRun.shot(AppRun.screen(splash), "2-splash"));
        AppRun.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(SliderTabPagerActivity.class, next).setup().get();
        AppRun.idleUntil(() -> false, 3000);
        System.out.println("main: " + AppRun.shot(AppRun.screen(main), "3-main"));
        for (int i = 0; ; i++) {
            View tab = main.getWindow().getDecorView().findViewWithTag("tabbar:" + i);
            if (tab == null) {
                break;
            }
            tab.performClick();
            AppRun.idleUntil(() -> false, 2000);
            System.out.println("tab " + i + ": " + AppRun.shot(AppRun.screen(main), "4-tab" + i));
        }
    }
}
