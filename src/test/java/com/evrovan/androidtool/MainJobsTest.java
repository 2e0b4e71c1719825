package com.evrovan.androidtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evrovan.androidtool.activity.BarcodeScannerActivity;
import com.evrovan.androidtool.db.GameBookDao;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.home.PopStateHelper;
import com.evrovan.androidtool.home.branch.NewEssentialActivity;
import com.evrovan.androidtool.home.branch.TopicListActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.redenvelope.RedEnvelopesDetailActivity;
import com.evrovan.androidtool.self.SelfUpdateDialog;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.service.HighSpeedService;
import com.evrovan.androidtool.service.NotifyWeatherService;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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
        AppRun.consented();
        AppRun.newProcess();
        // A new process has no self-update dialog on show and no cached offer.
        Field showing = SliderTabPagerActivity.class.getDeclaredField("sIsSelfUpdateDialogShowing");
        showing.setAccessible(true);
        showing.set(null, false);
        PopStateHelper.selfUpdateInfo = null;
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

    @Test
    public void updateCountShowsOnTabManageRowAndNotification() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo("com.example.blockgarden", 100));
        SliderTabPagerActivity main = main(new Intent()).get();
        ViewGroup bar = (ViewGroup) main.getWindow().getDecorView().findViewWithTag("tabbar:0").getParent();
        View manageTab = main.getWindow().getDecorView().findViewWithTag("tabbar:" + (bar.getChildCount() - 1));
        TextView tabCount = manageTab.findViewById(R.id.notify_count);
        assertTrue("the tab shows the count", AppRun.idleUntil(() -> tabCount.isShown(), 10000));
        assertEquals("1", tabCount.getText().toString());
        manageTab.performClick();
        AppRun.idleUntil(() -> false, 300);
        TextView rowCount = main.findViewById(R.id.manage_update_count);
        assertTrue(rowCount.isShown());
        assertEquals("1", rowCount.getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !NotifyWeatherService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the notification service is started", service);
        Robolectric.buildService(NotifyWeatherService.class, service).create().startCommand(0, 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotifyWeatherService.NOTIFY_ID);
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("1"));
    }

    @Test
    public void bookedGameThatWentLiveIsDownloadedOnWifi() throws Exception {
        // What a successful booking leaves: the game's id booked (status 1).
        GameBookDao.getInstance().add("101", 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main(new Intent());
        assertTrue("the booked game is downloaded", AppRun.idleUntil(
                () -> DownloadManager.getInstance().queryDownloadByPkgName("com.example.blockgarden") != null, 10000));
        assertEquals(3, GameBookDao.getInstance().getStatus("101"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Block Garden"));
        DownloadManager.getInstance().delete(DownloadManager.getInstance().queryDownloadByPkgName("com.example.blockgarden").entry);
    }

    @Test
    public void qrButtonScansAPictureAndOpensTheAppItNames() throws Exception {
        SliderTabPagerActivity main = main(new Intent()).get();
        main.findViewById(R.id.btn_qr_code).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), next.getComponent().getClassName());
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, next).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's part: it hands back one picture, of a code naming app 101.
        BitMatrix code = new QRCodeWriter().encode(AppServer.baseUrl() + "app/detail?appId=101",
                BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Intent details = shadowOf(scanner).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(101L, details.getLongExtra("app_id", 0));
    }

    @Test
    public void browserLinkGoesThroughTheSplashToTheMainScreen() throws Exception {
        String apk = AppServer.baseUrl() + "apk/com.example.blockgarden.apk";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mobiletool://highspeed?size=48234496&name=Block%20Garden"
                + "&pkg=com.example.blockgarden&url=" + Uri.encode(apk))).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashDisplayActivity.class.getName(), handler.activityInfo.name);
        SplashDisplayActivity splash = Robolectric.buildActivity(SplashDisplayActivity.class,
                new Intent(link).setClassName(app, handler.activityInfo.name)).setup().get();
        assertTrue(AppRun.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toMain.getAction());
        main(toMain);
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !HighSpeedService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the link starts the high-speed download", service);
        Robolectric.buildService(HighSpeedService.class, service).create().startCommand(0, 1);
        assertNotNull(DownloadManager.getInstance().queryDownloadByPkgName("com.example.blockgarden"));
        DownloadManager.getInstance().delete(DownloadManager.getInstance().queryDownloadByPkgName("com.example.blockgarden").entry);

        Intent innovator = new Intent(Intent.ACTION_VIEW, Uri.parse("mobiletool://main"))
                .putExtra("from", "innovator").putExtra("page", "essential");
        SliderTabPagerActivity main = main(innovator).get();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(NewEssentialActivity.class.getName(), page.getComponent().getClassName());
        NewEssentialActivity essential = Robolectric.buildActivity(NewEssentialActivity.class, page).setup().get();
        ExpandableListView groups = findView(essential.getWindow().getDecorView(), ExpandableListView.class);
        assertTrue("the essential page lists its groups", AppRun.idleUntil(() ->
                groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 2, 10000));

        SliderTabPagerActivity topics = main(new Intent(innovator).putExtra("page", "topiclist")).get();
        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        assertTrue("the topic list shows the topics", AppRun.idleUntil(() -> rows.getAdapter().getCount() == 2, 10000));
        rows.performItemClick(null, 0, 0);
        TopicDetailsActivity detail = Robolectric.buildActivity(TopicDetailsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView apps = detail.findViewById(R.id.list_view);
        assertTrue("the topic shows its apps", AppRun.idleUntil(() -> apps.getAdapter().getCount() > 1, 10000));
    }

    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void exitRemindsOfPendingInstallsThenOffersEnvelopeAndCleanRobot() throws Exception {
        SliderTabPagerActivity main = main(new Intent()).get();
        AppEntry entry = new AppEntry();
        entry.appid = "101";
        entry.name = "Block Garden";
        entry.packagename = "com.example.blockgarden";
        entry.versioncode = 241;
        entry.downloadurl = AppServer.baseUrl() + "apk/com.example.blockgarden.apk";
        DownloadManager.getInstance().add(entry, null);
        assertTrue(AppRun.idleUntil(() -> DownloadManager.getInstance().queryDownloadStatus(entry)
                == DownloadManager.STATUS_SUCCESS, 10000));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("the install reminder comes first", main.isFinishing());
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        remind.findViewById(R.id.dialog_btn_left).performClick();
        assertTrue("ignoring it leaves", main.isFinishing());
        DownloadManager.getInstance().delete(entry);

        // With the red envelope and clean-robot configs on, leaving offers them in turn.
        PreferenceUtil.putString(app, ServerConfig.CONFIG_RED_PACKET_IMAGE_URL, AppServer.baseUrl() + "img/red.png");
        PreferenceUtil.putInt(app, ServerConfig.CONFIG_ROBOT_GUIDE_EXIT, 1);
        SliderTabPagerActivity again = main(new Intent()).get();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(RedEnvelopesDetailActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AppRun.idleUntil(() -> false, 300);
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("clean_robot_guide"));
        assertFalse(again.isFinishing());
    }
}
