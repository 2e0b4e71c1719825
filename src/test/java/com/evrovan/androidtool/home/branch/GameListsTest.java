package com.evrovan.androidtool.home.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.db.GameBookDao;
import com.evrovan.androidtool.home.branch.firstpublish.FirstPublishGroup;
import com.evrovan.androidtool.home.branch.sublist.NormalListActivity;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.util.PreferenceUtil;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** Console games, the game tab's new-games page, a plain list screen and game booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class GameListsTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        AppRun.consented();
        // Frames come with the clock, so the loading animation cannot hold the looper.
        ShadowChoreographer.setPaused(true);
    }

    private static List<String> rows(Activity screen, int id) throws Exception {
        AppRun.idleUntil(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getCount() > 2, 5000);
        ListView list = screen.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AppEntry) names.add(((AppEntry) item).name);
        }
        return names;
    }

    @Test
    public void consoleGamesKeepTheirPagesWhenTheViewIsMadeAgain() throws Exception {
        ActivityController<ConsoleGameActivity> controller = Robolectric.buildActivity(ConsoleGameActivity.class).setup();
        ConsoleGameActivity screen = controller.get();
        assertEquals(List.of("Lane Sprint", "Dune Drift"), rows(screen, R.id.listView));
        screen.findViewById(R.id.right_view).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        screen.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        AppRun.idleUntil(() -> false, 1000);
        assertEquals(List.of("Lane Sprint", "Dune Drift"), rows(screen, R.id.listView));
        // Turned, the screen keeps its one list.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        ConsoleGameActivity turned = Robolectric.buildActivity(ConsoleGameActivity.class).setup(saved).get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ConsoleGameFragment).count());
    }

    @Test
    public void gameTabNewPageGroupsGamesByReleaseMonthPageByPage() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        AppRun.idleUntil(() -> false, 500);
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(4);
        AppRun.idleUntil(() -> false, 500);
        Fragment newGames = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof NewGameTabFragment) newGames = f;
        }
        ExpandableListView groups = newGames.getView().findViewById(R.id.scrollable_view);
        // The short first page leaves the footer on screen, so the second page follows by itself.
        AppRun.idleUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 3, 15000);
        assertEquals(List.of("2024-06", "2024-05", "2024-03"), titles(groups));
        // A tap on the footer asks for the next page, which is empty: the list has ended.
        TextView footer = groups.findViewById(R.id.footertext);
        ((android.view.View) footer.getParent()).performClick();
        AppRun.idleUntil(() -> "已经到底了".equals(footer.getText().toString()), 15000);
        assertEquals("已经到底了", footer.getText().toString());
    }

    private static List<String> titles(ExpandableListView groups) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            titles.add(((FirstPublishGroup) groups.getExpandableListAdapter().getGroup(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void plainListSkipsPagesOfInstalledAppsOnly() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.lanesprint";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString(NormalListActivity.EXTRA_URL, AppServer.baseUrl() + "console/game?limit=1");
        extras.putInt(NormalListActivity.EXTRA_PAGE_LIMIT, 1);
        NormalListActivity.start(from, extras);
        Intent next = shadowOf(from).getNextStartedActivity();
        NormalListActivity screen = Robolectric.buildActivity(NormalListActivity.class, next).setup().get();
        assertEquals(List.of("Dune Drift"), rows(screen, R.id.fragment_category_list_listview));
    }

    @Test
    public void bookButtonBooksAGameAndCancelsIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameBookBtn button = new GameBookBtn(host);
        host.setContentView(button);
        button.bindBook("105", 0);
        assertEquals("立即预约", button.getText().toString());
        button.performClick();
        AppRun.idleUntil(() -> GameBookDao.getInstance().getStatus("105") == 1, 5000);
        AppRun.idleUntil(() -> "取消预约".equals(button.getText().toString()), 2000);
        assertEquals("取消预约", button.getText().toString());
        Thread.sleep(1100);
        button.performClick();
        AppRun.idleUntil(() -> "立即预约".equals(button.getText().toString()), 5000);
        assertEquals(0, GameBookDao.getInstance().getStatus("105"));
    }
}
