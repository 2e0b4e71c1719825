package com.evrovan.androidtool.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.home.PopUpWidgetFragment;
import com.evrovan.androidtool.home.RecommendFragment;
import com.evrovan.androidtool.home.branch.GiftDetailsActivity;
import com.evrovan.androidtool.install.InstalledAppsTest;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;
import com.mobiletool.appserver.AppServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game folder from its home-screen shortcut, and gift packs from the game tab's pop-up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = InstalledAppsTest.SystemJobScheduler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFolderTest {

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
    }


    private ShortcutInfo pinned(String name) {
        for (ShortcutInfo info : app.getSystemService(android.content.pm.ShortcutManager.class).getPinnedShortcuts()) {
            if (name.contentEquals(info.getShortLabel())) {
                return info;
            }
        }
        return null;
    }

    /** The names the folder's first page shows, in order. */
    private static List<String> pageNames(ViewPager pager) {
        List<String> names = new ArrayList<String>();
        for (int c = 0; c < pager.getChildCount(); c++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(c);
            for (int r = 0; r < page.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) page.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    names.add(GameRecommendAdapter.nameOf(row.getChildAt(i)).getText().toString());
                }
            }
        }
        return names;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = GameRecommendStateView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void anInstalledGamePinsTheFolderWhichShowsGamesRecommendsDownloadsSpeedsUpAndLeadsOn() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        // The launcher icon the system hands out for the app.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ServerConfig.requestServerConfig();
        assertTrue("the server allows the game folder shortcut", AppRun.idleUntil(
                () -> PreferenceUtil.getInt(app, ServerConfig.CONFIG_SC_APP_ENABLE, 0) == 1, 15000));
        AppRun.systemInstalls(AppRun.packageInfo("com.example.tiletumble", "Tile Tumble", 1));
        assertTrue("the first installed game pins the folder", AppRun.idleUntil(
                () -> pinned(ShortcutChecker.GAME_FOLDER_NAME) != null, 20000));
        Intent open = pinned(ShortcutChecker.GAME_FOLDER_NAME).getIntent();
        assertEquals(GameFolderActivity.class.getName(), open.getComponent().getClassName());

        Activity folder = Robolectric.buildActivity(GameFolderActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) find(AppRun.screen(folder), ViewPager.class);
        GridView grid = (GridView) find(AppRun.screen(folder), GridView.class);
        assertTrue("the recommendations arrive", AppRun.idleUntil(() -> grid.getAdapter().getCount() > 0, 15000));
        AppRun.idleUntil(() -> false, 500);
        AppRun.shot(AppRun.screen(folder), "game_folder");
        // the installed game first, then recommended games fill the page up to four
        List<String> names = pageNames(pager);
        assertEquals(4, names.size());
        assertEquals("Tile Tumble", names.get(0));
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(names.contains(((AppEntry) grid.getAdapter().getItem(0)).name));

        GameRecommendStateView button = GameRecommendAdapter.stateOf(grid.getChildAt(0));
        AppEntry entry = (AppEntry) grid.getAdapter().getItem(0);
        button.performClick();
        DownloadManager manager = DownloadManager.getInstance();
        assertTrue("the button draws the progress", AppRun.idleUntil(() -> {
            float p = (Float) field(button, "progress");
            return (Integer) field(button, "viewStatus") == 2 && p > 0 && p < 1;
        }, 15000));
        AppRun.shot(AppRun.screen(folder), "game_folder_downloading");
        assertTrue(AppRun.idleUntil(() -> manager.queryDownloadStatus(entry) == DownloadManager.STATUS_SUCCESS, 20000));
        AppRun.idleUntil(() -> false, 300);
        assertEquals("install", 4, field(button, "viewStatus"));
        AppRun.shot(AppRun.screen(folder), "game_folder_downloaded");
        assertNotNull(AppRun.installer(0));
        AppRun.systemInstalls(AppRun.packageInfo(entry.packagename, entry.name, 1));
        assertTrue("the installed game leaves the recommendations for the folder's games", AppRun.idleUntil(
                () -> grid.getAdapter().getCount() == 0 && pageNames(pager).indexOf(entry.name) == 1, 15000));

        folder.findViewById(R.id.action_speedup).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameBoxDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(AppRun.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加速完成"), 15000));

        folder.findViewById(R.id.action_more_game).performClick();
        Intent more = shadowOf(folder).getNextStartedActivity();
        assertEquals(SliderTabPagerActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(SliderTabPagerActivity.INTENT_FROM_GAME_FOLDER,
                more.getIntExtra(SliderTabPagerActivity.INTENT_KEY_FROM_GAME_SHORTCUT, -1));
    }

    @Test
    public void theGameTabsPopUpOpensTheGiftPackWhoseKeyIsClaimedWithTheDeviceTokens() throws Exception {
        String androidId = "9774d56d682e549c";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        ((SliderTabPagerActivity) main).onTabSelected(SliderTabPagerActivity.FRAGMENT_GAME);
        PopUpWidgetFragment[] popup = new PopUpWidgetFragment[1];
        assertTrue("the game tab's pop-up shows", AppRun.idleUntil(() -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof RecommendFragment && page.getChildFragmentManager().findFragmentByTag("popup") != null) {
                        popup[0] = (PopUpWidgetFragment) page.getChildFragmentManager().findFragmentByTag("popup");
                        return popup[0].getDialog() != null;
                    }
                }
            }
            return false;
        }, 15000));
        popup[0].getDialog().findViewById(R.id.popup_image).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftDetailsActivity.class.getName(), open.getComponent().getClassName());

        Activity gift = Robolectric.buildActivity(GiftDetailsActivity.class, open).setup().get();
        assertTrue(AppRun.idleUntil(() -> ((TextView) gift.findViewById(R.id.gift_name)).getText().toString()
                .equals("Garden starter pack\n200 seeds and 3 golden shovels"), 15000));
        gift.findViewById(R.id.gift_get_key).performClick();
        assertTrue(AppRun.idleUntil(() -> ((TextView) gift.findViewById(R.id.gift_key)).getText().toString()
                .equals("激活码：GIFT-301-1"), 15000));
        List<Map<String, String>> claims = AppServer.received("gift/key");
        Map<String, String> claim = claims.get(claims.size() - 1);
        assertEquals("the claim names the device", Utils.desEncode("YOUR_KEY", androidId.getBytes()), claim.get("imei"));
        assertFalse(claim.get("token").isEmpty());
    }
}
