package com.evrovan.androidtool.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.appbinded.BindedRecDataEntity;
import com.evrovan.androidtool.appmanage.LocalPackageManager;
import com.evrovan.androidtool.bindrecommendtoast.BindRecommendToastManager;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.downloads.ui.DownloadActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One-key install from the main screen, and the recommendation toast after a hot app's download. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyAndToastTest {

    /** The server's one-key list (the six best-scored apps), Notes Plus first. */
    private static final List<String> ONE_KEY = Arrays.asList("com.example.notesplus", "com.example.wordorchard",
            "com.example.blockgarden", "com.example.pageturner", "com.example.pockettimer", "com.example.lanesprint");

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        AppRun.server();
    }

    @Before
    public void freshState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.newProcess();
        AppRun.consented();
        freshSingletons();
    }

    /** The app's singletons outlive the app between tests; each test starts them anew. */
    private static void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {OneKeyManager.class, DownloadManager.class, LocalPackageManager.class}) {
            Field instance = c.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        OneKeyManager.isShowing = false;
        Field shown = BindRecommendToastManager.class.getDeclaredField("showedAppIds");
        shown.setAccessible(true);
        ((List<?>) shown.get(BindRecommendToastManager.getInstance())).clear();
        BindRecommendToastManager.getInstance().isRequesting = false;
    }

    /** The system's part: the package is on the device, and the app's package list is read again. */
    private void installed(String pkg) {
        shadowOf(app.getPackageManager()).installPackage(AppRun.packageInfo(pkg, 1));
        LocalPackageManager.getInstance().refreshAllPackage();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private OneKeyDialogFragment openSheetFromMainScreen() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        assertTrue("the main screen opens the one-key sheet", AppRun.idleUntil(
                () -> main.getSupportFragmentManager().findFragmentByTag("install") != null, 10000));
        AppRun.idleUntil(() -> false, 300);
        return (OneKeyDialogFragment) main.getSupportFragmentManager().findFragmentByTag("install");
    }

    private static List<String> packages(List<AppEntry> entries) {
        List<String> list = new ArrayList<String>();
        for (AppEntry e : entries) {
            list.add(e.packagename);
        }
        return list;
    }

    private static boolean queued(String pkg) {
        return DownloadManager.getInstance().queryDownloadByPkgName(pkg) != null;
    }

    @Test
    public void mainScreenOffersTheMissingAppsAndInstallAllQueuesThem() throws Exception {
        installed("com.example.notesplus");
        network(ConnectivityManager.TYPE_WIFI);
        OneKeyDialogFragment sheet = openSheetFromMainScreen();
        assertEquals(ONE_KEY.subList(1, 6), packages(sheet.mUninstalledList));
        TextView install = sheet.getDialog().findViewById(R.id.install);
        assertTrue(install.isEnabled());
        install.performClick();
        AppRun.idleUntil(() -> false, 300);
        for (String pkg : ONE_KEY.subList(1, 6)) {
            assertTrue(pkg + " is queued", queued(pkg));
        }
        assertFalse("the installed app is not downloaded", queued("com.example.notesplus"));
        assertFalse(sheet.isAdded());
    }

    @Test
    public void confirmOnMobileDataCountsTheAppsStillTicked() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        OneKeyDialogFragment sheet = openSheetFromMainScreen();
        View install = sheet.getDialog().findViewById(R.id.install);
        install.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals(app.getString(R.string.is_all_download, 6), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick();

        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);
        list.getChildAt(list.getChildCount() - 1).performClick(); // untick the last app shown
        List<String> ticked = packages(OneKeyManager.getInstance().selectedApps);
        assertEquals(5, ticked.size());
        install.performClick();
        message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals(app.getString(R.string.is_all_download, 5), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        AppRun.idleUntil(() -> false, 300);
        for (String pkg : ONE_KEY) {
            assertEquals(pkg, ticked.contains(pkg), queued(pkg));
        }
    }

    private static BindedRecDataEntity toastApp(FragmentActivity activity) {
        Fragment toast = activity.getSupportFragmentManager().findFragmentByTag("recommend_toast");
        return toast == null ? null : (BindedRecDataEntity) toast.getArguments().getParcelable("app_info");
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void downloadingAHotAppShowsARecommendedAppOfItsKind() throws Exception {
        FragmentActivity downloads = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
        RecyclerView hot = downloads.findViewById(R.id.recycler_view);
        assertTrue("hot apps are listed", AppRun.idleUntil(() -> row(hot, "Dune Drift") != null, 10000));
        row(hot, "Dune Drift").findViewById(R.id.btn_download).performClick();
        assertTrue(queued("com.example.dunedrift"));
        assertTrue("the toast shows", AppRun.idleUntil(() -> toastApp(downloads) != null, 10000));
        BindedRecDataEntity shown = toastApp(downloads);
        assertTrue(shown.packagename, Arrays.asList("com.example.blockgarden", "com.example.tiletumble",
                "com.example.wordorchard", "com.example.lanesprint").contains(shown.packagename));
        View view = downloads.getSupportFragmentManager().findFragmentByTag("recommend_toast").getView();
        assertEquals(shown.name, ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
        view.performClick();
        assertTrue("a tap downloads the recommended app", queued(shown.packagename));
        assertTrue("it goes by itself", AppRun.idleUntil(() -> toastApp(downloads) == null, 10000));
    }

    @Test
    public void theToastPicksNoneOfTheLastFourShownNorAnInstalledApp() throws Exception {
        installed("com.example.wordorchard"); // 103
        FragmentActivity downloads = Robolectric.buildActivity(DownloadActivity.class, new Intent()).setup().get();
        AppEntry duneDrift = new AppEntry();
        duneDrift.appid = "105";
        duneDrift.packagename = "com.example.dunedrift";
        BindRecommendToastManager toasts = BindRecommendToastManager.getInstance();
        // Five marked: the oldest (102) drops out of the last four; 101 and 104 stay in them.
        for (String id : new String[] {"102", "101", "104", "201", "202"}) {
            toasts.markShowed(id);
        }
        toasts.show(downloads, duneDrift);
        assertTrue(AppRun.idleUntil(() -> toastApp(downloads) != null, 10000));
        assertEquals("102", toastApp(downloads).appid);
        assertTrue(AppRun.idleUntil(() -> toastApp(downloads) == null, 10000));
        // Now 102 is among the last four and 101 has dropped out.
        toasts.show(downloads, duneDrift);
        assertTrue(AppRun.idleUntil(() -> toastApp(downloads) != null, 10000));
        assertEquals("101", toastApp(downloads).appid);
    }
}
