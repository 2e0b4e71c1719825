package com.evrovan.androidtool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.evrovan.androidtool.downloads.DownloadEntry;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.DownloadPathManager;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.mobiletool.appserver.AppServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * What the start command and the tests share: the stand-in server, waiting on the main looper while
 * background threads run, and pictures of a screen.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stand-in server once per JVM; the app's URLs point at it. */
    public static String server() {
        return AppServer.start();
    }

    /**
     * A process started after the first-start consent: the consent is kept and the Application's
     * init() runs, as its onCreate runs it then (Robolectric makes the app before a test can store it).
     */
    public static void consented() {
        PreferenceUtil.setMiiFilingConfirmed(RuntimeEnvironment.getApplication(), true);
        ((MainApplication) RuntimeEnvironment.getApplication()).init();
    }

    /** A package as the package manager lists it: its name, version and application info. */
    public static PackageInfo packageInfo(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        return info;
    }

    /** The same with the label and the apk path the installer leaves, read as the installed apk. */
    public static PackageInfo packageInfo(String pkg, String label, int versionCode) {
        PackageInfo info = packageInfo(pkg, versionCode);
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = new File(RuntimeEnvironment.getApplication().getDataDir(), pkg + "/base.apk").getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        return info;
    }

    /** The system's part of an install: the package appears, then PACKAGE_ADDED goes out. */
    public static void systemInstalls(PackageInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
    }

    /**
     * Robolectric gives each test a new app in the same JVM, where these singletons would keep the
     * first app's download tasks, folders, file-provider roots and Application instance: they are
     * reset, as in a new process.
     */
    public static void newProcess() throws Exception {
        Object[][] statics = {{DownloadManager.class, "sInstance", null},
                {DownloadPathManager.class, "sInstance", null},
                {FileProvider.class, "sCache", new HashMap<Object, Object>()},
                {MainApplication.class, "sMainApplication", RuntimeEnvironment.getApplication()}};
        for (Object[] s : statics) {
            Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            field.setAccessible(true);
            field.set(null, s[2]);
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds or the time is up. */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Frames come with the clock, so an endless animation cannot hold the looper at one instant.
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }

    /**
     * Runs the main looper until the system installer has been opened on a package file, reading
     * every screen start so far; the newest installer start, or null once the time is up.
     */
    public static Intent installer(long timeoutMs) throws Exception {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction()) && DownloadEntry.MIME_APK.equals(i.getType())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, timeoutMs);
        return found[0];
    }

    /** Writes what the view shows to target/screens/NAME.png. */
    public static File shot(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
