package com.evrovan.androidtool.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.home.branch.RankTabActivity;
import com.evrovan.androidtool.model.RankAppEntry;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The rankings: the game tab's rank sub-tabs and the rankings screen with its numbered rows and promo card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class RankingsTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        AppRun.consented();
    }

    private static List<RankListView> rankLists(View root, List<RankListView> out) {
        if (root instanceof RankListView) {
            out.add((RankListView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) rankLists(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /** Each row as "index name", a promo card as "card name". */
    private static List<String> rows(RankListView view, int atLeast) throws Exception {
        ListView list = view.findViewById(R.id.scrollable_view);
        AppRun.idleUntil(() -> list.getCount() >= atLeast + 2, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof RankAppEntry) {
                RankAppEntry e = (RankAppEntry) item;
                rows.add((e.isCardType ? "card" : String.valueOf(e.index)) + " " + e.name);
            }
        }
        return rows;
    }

    @Test
    public void gameTabRankSubTabListsGamesByDownloads() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        AppRun.idleUntil(() -> false, 500);
        Fragment gameTab = main.getSupportFragmentManager().getFragments().get(0);
        List<RankListView> ranks = new ArrayList<>();
        for (Fragment f : gameTab.getChildFragmentManager().getFragments()) {
            if (f instanceof RankFragment) rankLists(f.getView(), ranks);
        }
        assertEquals(List.of("1 Lane Sprint", "2 Block Garden", "3 Tile Tumble", "4 Word Orchard", "5 Dune Drift"),
                rows(ranks.get(0), 5));
    }

    @Test
    public void rankingsScreenNumbersItsRowsAndPutsAPromoCardAfterRankTen() throws Exception {
        Intent innovator = new Intent().putExtra("from", "innovator").putExtra("page", "rank");
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, innovator).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RankTabActivity.class.getName(), next.getComponent().getClassName());
        RankTabActivity screen = Robolectric.buildActivity(RankTabActivity.class, next).setup().get();
        AppRun.idleUntil(() -> rankLists(AppRun.screen(screen), new ArrayList<>()).size() == 2, 5000);
        RankListView topApps = rankLists(AppRun.screen(screen), new ArrayList<>()).get(1);
        List<String> rows = rows(topApps, 11);
        assertEquals(11, rows.size());
        assertEquals("1 Notes Plus", rows.get(0));
        assertEquals("10 Dune Drift", rows.get(9));
        assertEquals("card Daily Digest", rows.get(10));

        // At the footer the next page is asked for; it is empty, so the list ends.
        ListView list = topApps.findViewById(R.id.scrollable_view);
        list.setSelection(list.getCount() - 2);
        AppRun.idleUntil(() -> false, 300);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRun.idleUntil(() -> false, 1000);
        assertTrue(rankListEnded(topApps));
    }

    private static boolean rankListEnded(RankListView view) throws Exception {
        java.lang.reflect.Field hasMore = RankListView.class.getDeclaredField("hasMore");
        hasMore.setAccessible(true);
        return !hasMore.getBoolean(view);
    }
}
