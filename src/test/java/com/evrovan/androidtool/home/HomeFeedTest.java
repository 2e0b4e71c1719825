package com.evrovan.androidtool.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.WebPushActivity;
import com.evrovan.androidtool.activity.OfflineAppListActivity;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.fragment.AppTabFragment;
import com.evrovan.androidtool.fragment.CategoryFragment;
import com.evrovan.androidtool.home.branch.ConsoleGameFragment;
import com.evrovan.androidtool.home.branch.GiftListFragment;
import com.evrovan.androidtool.home.branch.HotGameFragment;
import com.evrovan.androidtool.home.branch.NewGameTabFragment;
import com.evrovan.androidtool.home.branch.RankDanmuActivity;
import com.evrovan.androidtool.interfaces.DisplayItem;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.GiftItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.model.LikeItemBean;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.view.MarqueeView;
import com.evrovan.androidtool.view.multi.AppListAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 1 and 2: the game and app tabs, their sub-tabs and the recommend feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFeedTest {

    private FragmentActivity main;
    private ActivityController<SliderTabPagerActivity> controller;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void openMainScreen() throws Exception {
        AppRun.newProcess();
        AppRun.consented();
        controller = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup();
        main = controller.get();
        AppRun.idleUntil(() -> false, 1000);
    }

    private AppTabFragment tab(int id) throws Exception {
        ((SliderTabPagerActivity) main).onTabSelected(id);
        return shownTab();
    }

    private AppTabFragment shownTab() throws Exception {
        AppRun.idleUntil(() -> false, 500);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppTabFragment && !f.isHidden()) {
                return (AppTabFragment) f;
            }
        }
        return null;
    }

    private Fragment page(AppTabFragment tab, int index) throws Exception {
        ViewPager pager = tab.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        AppRun.idleUntil(() -> false, 300);
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + index);
    }

    /** Rows of the first list under the view, headers and footers left out. */
    private static int rows(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            int extra = list instanceof ListView
                    ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
            return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - extra;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int n = rows(((ViewGroup) view).getChildAt(i));
                if (n >= 0) return n;
            }
        }
        return -1;
    }

    private boolean shows(Fragment f) throws Exception {
        return AppRun.idleUntil(() -> rows(f.getView()) > 0, 8000);
    }

    private AppListAdapter feed(AppTabFragment tab) throws Exception {
        Fragment rec = page(tab, 0);
        ExpandableListView list = rec.getView().findViewById(R.id.scrollable_view);
        AppListAdapter adapter = (AppListAdapter) list.getExpandableListAdapter();
        AppRun.idleUntil(() -> adapter.getGroupCount() > 0, 8000);
        AppRun.idleUntil(() -> false, 1500);
        return adapter;
    }

    private static List<Object> groups(AppListAdapter adapter) {
        List<Object> groups = new ArrayList<Object>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add(adapter.getGroup(i));
        }
        return groups;
    }

    /** No row twice: no item object and no app of the list appears a second time. */
    private static void assertRowsOnce(AppListAdapter adapter) {
        Set<Object> seen = new HashSet<Object>();
        Set<String> apps = new HashSet<String>();
        for (Object g : groups(adapter)) {
            assertTrue("row twice: " + g, seen.add(g));
            if (g instanceof BaseItemBean) {
                assertTrue("app twice: " + ((BaseItemBean) g).name, apps.add(((BaseItemBean) g).aid));
            }
        }
    }

    private static Set<Integer> types(AppListAdapter adapter) {
        Set<Integer> types = new HashSet<Integer>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            types.add(adapter.getGroupType(i));
        }
        return types;
    }

    private Intent nextScreen() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void gameAndAppTabsShowTheirSubTabs() throws Exception {
        AppTabFragment game = tab(SliderTabPagerActivity.FRAGMENT_GAME);
        Class<?>[] gamePages = {RecommendFragment.class, RankFragment.class, ConsoleGameFragment.class,
                HotGameFragment.class, NewGameTabFragment.class, GiftListFragment.class};
        for (int i = 0; i < gamePages.length; i++) {
            Fragment f = page(game, i);
            assertEquals(gamePages[i], f.getClass());
            assertTrue("game page " + i + " shows its list", shows(f));
            AppRun.shot(AppRun.screen(main), "game_tab_" + i);
        }
        page(game, 0);
        game.goToRankFragment("11");
        AppRun.idleUntil(() -> false, 300);
        assertEquals(1, ((ViewPager) game.getView().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ((ViewPager) page(game, 1).getView().findViewById(R.id.rank_pager)).getCurrentItem());

        // The app tab has no bottom-bar button: another app opens it.
        controller.newIntent(new Intent("com.mobiletool.appstore.action.backtomarket")
                .putExtra("from", "lite").putExtra("subTab", 1));
        AppTabFragment app = shownTab();
        Class<?>[] appPages = {RecommendFragment.class, CategoryFragment.class, SingleTabRankFragment.class};
        for (int i = 0; i < appPages.length; i++) {
            Fragment f = page(app, i);
            assertEquals(appPages[i], f.getClass());
            AppRun.shot(AppRun.screen(main), "app_tab_" + i);
        }
        assertTrue(shows(page(app, 2)));
    }

    @Test
    public void gameFeedDrawsEachCardOnceByItsProvider() throws Exception {
        AppTabFragment game = tab(SliderTabPagerActivity.FRAGMENT_GAME);
        AppListAdapter adapter = feed(game);
        AppRun.shot(AppRun.screen(main), "game_feed");
        assertRowsOnce(adapter);
        // big image one, two, gallery, horizontal list with "more", big horizontal list, express ad
        assertTrue(types(adapter).containsAll(java.util.Arrays.asList(5, 6, 7, 8, 9, 4)));
        // the list comes back whole when the page's view is made again
        int count = adapter.getGroupCount();
        page(game, 5);
        feed(game);
        assertEquals(count, adapter.getGroupCount());
        assertRowsOnce(adapter);

        ExpandableListView list = page(game, 0).getView().findViewById(R.id.scrollable_view);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroupType(i) == 8) {
                View card = adapter.getGroupView(i, false, null, list);
                adapter.getGroupView(i, false, card, list);
                card.findViewById(R.id.mRecommendMore).performClick();
                Intent more = nextScreen();
                assertEquals(OfflineAppListActivity.class.getName(), more.getComponent().getClassName());
                assertEquals(5, ((List<?>) more.getSerializableExtra("data")).size());
            }
        }
        // the pop-up widget of the game tab
        assertFalse(PreferenceUtil.getPreferences(main).getString("pop_show_time", "").isEmpty());
    }

    @Test
    public void appFeedShowsGiftsGuessLikeRankingAndRelatedApps() throws Exception {
        AppTabFragment app = tab(SliderTabPagerActivity.FRAGMENT_APP);
        AppListAdapter adapter = feed(app);
        AppRun.idleUntil(() -> {
            boolean like = false;
            boolean gift = false;
            for (Object g : groups(adapter)) {
                like |= g instanceof LikeItemBean;
                gift |= g instanceof GiftItemBean && ((GiftItemBean) g).gift != null;
            }
            return like && gift;
        }, 8000);
        AppRun.shot(AppRun.screen(main), "app_feed");
        assertRowsOnce(adapter);
        // titles, app rows (and the gift row), guess-like, ranking card, first-publish card, ads
        assertTrue(types(adapter).containsAll(java.util.Arrays.asList(0, 1, 3, 4, 10, 12, 13)));
        ExpandableListView list = page(app, 0).getView().findViewById(R.id.scrollable_view);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Object g = adapter.getGroup(i);
            if (g instanceof GiftItemBean) {
                assertEquals("Quick Scan", ((GiftItemBean) g).gift.name);
            }
            if (adapter.getGroupType(i) == 13) {
                View hollow = adapter.getGroupView(i, false, null, list);
                View item = hollow.findViewById(R.id.hollow_download_item);
                assertEquals("Quick Scan", ((TextView) item.findViewById(R.id.app_name)).getText().toString());
            }
            if (adapter.getGroupType(i) == 10) {
                View card = adapter.getGroupView(i, false, null, list);
                MarqueeView marquee = card.findViewById(R.id.marquee_view_0);
                int items = marquee.getChildCount();
                assertTrue(items > 0);
                adapter.getGroupView(i, false, card, list);
                assertEquals("a rebind adds no danmu", items, marquee.getChildCount());
                card.findViewById(R.id.btn_more).performClick();
                Intent rank = nextScreen();
                assertEquals(RankDanmuActivity.class.getName(), rank.getComponent().getClassName());
                assertEquals("1", rank.getStringExtra(RankDanmuActivity.BUNDLE_RANK_GROUP));
            }
        }
        // the pop banner and the pendant (a web page) of the app tab
        View content = page(app, 0).getView();
        assertEquals("Block Garden has a new season", ((TextView) content.findViewById(R.id.pop_info)).getText().toString());
        View pendant = content.findViewById(R.id.ic_net);
        assertNotNull(pendant);
        ((View) pendant.getParent()).performClick();
        Intent web = nextScreen();
        assertEquals(WebPushActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppRun.server() + "pages/garden-season.html", web.getStringExtra("url"));

        // a tapped app row opens its details; a download from it brings its related apps below
        int row = -1;
        for (int i = 0; i < adapter.getGroupCount() && row < 0; i++) {
            if (adapter.getGroup(i) instanceof BaseItemBean && adapter.getGroupType(i) == 0) row = i;
        }
        View rowView = adapter.getGroupView(row, false, null, list);
        rowView.performClick();
        Intent details = nextScreen();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        AppEntry entry = (AppEntry) details.getSerializableExtra("app_entry");
        assertFalse(entry.description == null || entry.description.isEmpty());
        final int group = row;
        findButton(rowView).performClick();
        assertTrue(AppRun.idleUntil(() -> adapter.getChildrenCount(group) == 1, 8000));
    }

    @Test
    public void singleAppThemeShowsThePromotedAppOnTheMainScreen() throws Exception {
        assertTrue(AppRun.idleUntil(() -> !android.text.TextUtils.isEmpty(PreferenceUtil.getSingleAppThemeJsonData()), 8000));
        FragmentActivity again = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        AppRun.idleUntil(() -> false, 500);
        View icon = again.findViewById(R.id.single_app_theme_icon);
        assertNotNull(icon);
        AppRun.shot(AppRun.screen(again), "single_app_theme");
        icon.performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(SingleAppDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Pocket Timer", ((AppEntry) next.getSerializableExtra("app_entry")).name);
    }

    private static View findButton(View view) {
        if (view instanceof com.evrovan.androidtool.view.AppStateButton) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }
}
