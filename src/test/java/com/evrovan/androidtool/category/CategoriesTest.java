package com.evrovan.androidtool.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.fragment.CategoryFragment;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.search.SearchActivity;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** The category pages: groups of their own type, the editor's choice list and a category's tags and apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CategoriesTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        AppRun.consented();
    }

    private static FragmentActivity main(Intent intent) throws Exception {
        FragmentActivity main = Robolectric.buildActivity(SliderTabPagerActivity.class, intent).setup().get();
        AppRun.idleUntil(() -> false, 500);
        return main;
    }

    private static List<String> groups(CategoryFragment page) throws Exception {
        RecyclerView rv = page.getView().findViewById(R.id.rv_large_class);
        AppRun.idleUntil(() -> rv.getChildCount() > 0, 5000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static ListView shownList(Fragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f.getView().findViewById(R.id.fragment_category_list_listview) != null
                        ? (ListView) f.getView().findViewById(R.id.fragment_category_list_listview) : shownList(f);
            }
        }
        return null;
    }

    private static View shownTable(Fragment page) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) return f.getView().findViewById(R.id.table_lable);
        }
        return null;
    }

    private static List<String> rows(Fragment page) throws Exception {
        AppRun.idleUntil(() -> shownList(page) != null && shownList(page).getAdapter().getCount() > 2, 5000);
        ListView list = shownList(page);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) names.add(((com.evrovan.androidtool.model.AppEntry) item).name);
        }
        return names;
    }

    @Test
    public void gameTabShowsEditorsChoiceAndACategorysTagsAndApps() throws Exception {
        FragmentActivity main = main(new Intent());
        main.getWindow().getDecorView().findViewWithTag("tabbar:1").performClick();
        AppRun.idleUntil(() -> false, 500);
        CategoryFragment page = (CategoryFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CategoryFragment).findFirst().get();
        assertEquals(List.of("Editors' choice", "Puzzle", "Racing"), groups(page));
        // The first group, the editor's choice, is chosen at once: the games by score.
        assertEquals(List.of("Word Orchard", "Block Garden", "Lane Sprint", "Tile Tumble", "Dune Drift"), rows(page));

        // Puzzle has nine tags: the eighth cell is an arrow and the ninth is folded away until it is tapped.
        RecyclerView rv = page.getView().findViewById(R.id.rv_large_class);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.idleUntil(() -> shownTable(page) != null && shownTable(page).findViewWithTag("tag_table_item:8") != null, 5000);
        View puzzle = shownTable(page);
        TextView arrow = puzzle.findViewWithTag("tag_table_item:7");
        View ninth = (View) puzzle.findViewWithTag("tag_table_item:8").getParent();
        assertEquals("", arrow.getText().toString());
        assertEquals(View.GONE, ninth.getVisibility());
        arrow.performClick();
        assertEquals("Hidden", arrow.getText().toString());
        assertEquals(View.VISIBLE, ninth.getVisibility());

        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppRun.idleUntil(() -> false, 500);
        assertEquals(List.of("Dune Drift", "Lane Sprint"), rows(page));
        AppRun.idleUntil(() -> shownTable(page).findViewWithTag("tag_table_item:3") != null, 5000);

        // Past the end of the whole category's list the next tag, Arcade, follows.
        ListView list = shownList(page);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        for (int i = 0; i < 3; i++) {
            list.setSelection(list.getCount() - 1);
            AppRun.idleUntil(() -> false, 300);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            AppRun.idleUntil(() -> false, 500);
        }
        assertEquals(List.of("Lane Sprint"), rows(page));
    }

    private static List<String> rows(Activity screen, int id) throws Exception {
        AppRun.idleUntil(() -> screen.findViewById(id) != null && ((ListView) screen.findViewById(id)).getCount() > 2, 5000);
        ListView list = screen.findViewById(id);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) names.add(((AppEntry) item).name);
        }
        return names;
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void categoryScreenAndOneTagsScreenListTheirApps() throws Exception {
        // Frames come with the clock, so the loading animation cannot hold the looper.
        ShadowChoreographer.setPaused(true);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryActivity.start(app, 11, 1023, "Controller", CategoryActivity.EntryType.OtherGames, false, "voice");
        CategoryActivity category = started(app, CategoryActivity.class);
        assertEquals("Controller", ((TextView) category.findViewById(R.id.title_text)).getText().toString());
        assertEquals(List.of("Lane Sprint", "Dune Drift"),
                rows(category, R.id.fragment_category_list_listview));
        // The category's tags: "all", the category and its three tags.
        assertTrue(AppRun.idleUntil(() -> category.findViewById(R.id.table_lable).findViewWithTag("tag_table_item:4") != null, 5000));
        category.findViewById(R.id.right_view).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());

        RecommendCategoryActivity.start(app, 1011, "Match", false, "voice");
        RecommendCategoryActivity tag = started(app, RecommendCategoryActivity.class);
        assertEquals(List.of("Block Garden", "Tile Tumble"),
                rows(tag, R.id.activity_recommend_category_listview));
    }
}
