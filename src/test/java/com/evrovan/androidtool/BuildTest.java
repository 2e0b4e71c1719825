package com.evrovan.androidtool;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's manifest, resources and R reach the app under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @org.junit.BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Test
    public void resourcesAndPackageReachTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.mobiletool.appstore", context.getPackageName());
        assertEquals("App Store", context.getString(R.string.app_name));
    }
}
