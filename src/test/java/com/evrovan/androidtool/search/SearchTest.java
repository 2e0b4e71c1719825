package com.evrovan.androidtool.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.shortcut.GameFolderActivity;
import com.evrovan.androidtool.util.PreferenceUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search: the search screen's words, history and suggestions, the results, the game folder's search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        AppRun.consented();
    }

    /** The search screen as the main screen's search box opens it, once the server's words are shown. */
    private SearchActivity openSearch() throws Exception {
        Activity main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.search_prompt).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ViewGroup hot = search.findViewById(R.id.linear_hot_search);
        assertTrue("hot apps shown", AppRun.idleUntil(() -> hot.getChildCount() > 0, 10000));
        return search;
    }

    /** The screen the activity started next, after letting its delayed start run. */
    private static Intent started(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        AppRun.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 3000);
        return next[0];
    }

    private static List<String> texts(ViewGroup rows) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView) {
                out.add(((TextView) row).getText().toString());
            } else {
                out.addAll(texts((ViewGroup) row));
            }
        }
        return out;
    }

    private static void assertResults(Intent results, String keyword) {
        assertNotNull("results opened", results);
        assertEquals(MultiSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(keyword, results.getStringExtra(SearchActivity.BUNDLE_KEY_KEYWORD));
    }

    @Test
    public void searchScreenShowsTheServersWordsSuggestsAndSearchesTheTypedKeyword() throws Exception {
        SearchActivity search = openSearch();
        // Hot apps: the week's top apps and the most downloaded, in turn.
        ViewGroup hot = search.findViewById(R.id.linear_hot_search);
        assertEquals(Arrays.asList("Dune Drift", "Notes Plus", "Tile Tumble", "Lane Sprint", "Daily Digest"),
                hotNames(hot));
        // App and game words: the names of the top apps and games, in pairs.
        assertEquals(Arrays.asList("Daily Digest", "Quick Scan", "Notes Plus", "Page Turner"),
                texts(search.findViewById(R.id.linear_app_keys)));
        assertEquals(Arrays.asList("Dune Drift", "Tile Tumble", "Block Garden", "Lane Sprint"),
                texts(search.findViewById(R.id.linear_game_keys)));

        EditText input = search.findViewById(R.id.search_keyword_input);
        input.setText("tim");
        ListView suggestions = search.findViewById(R.id.key_suggestion_list);
        assertTrue(AppRun.idleUntil(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 2, 5000));
        assertEquals("Pocket Timer", suggestions.getAdapter().getItem(0));
        assertEquals("timer", suggestions.getAdapter().getItem(1));

        search.findViewById(R.id.right_view).performClick();
        assertResults(started(search), "tim");
        assertEquals(Collections.singletonList("tim"), AccountInfo.getInstance().getHistory(null));
    }

    /** The search screen as the other screens' search buttons open it (no hint). */
    private static SearchActivity openSearchFromAScreen() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ViewGroup hot = search.findViewById(R.id.linear_hot_search);
        assertTrue("hot apps shown", AppRun.idleUntil(() -> hot.getChildCount() > 0, 10000));
        return search;
    }

    @Test
    public void wordsChipsAndHistoryRowsSearchTheirWordClearingAsksFirstAndNothingIsNotSearched() throws Exception {
        SearchActivity search = openSearchFromAScreen();
        // An app word searches its name.
        ((ViewGroup) ((ViewGroup) search.findViewById(R.id.linear_app_keys)).getChildAt(0)).getChildAt(1).performClick();
        assertResults(started(search), "Quick Scan");

        search = openSearchFromAScreen();
        ViewGroup chips = search.findViewById(R.id.keyword_list);
        assertEquals(Collections.singletonList("Quick Scan"), texts(chips));
        chips.getChildAt(0).performClick();
        assertResults(started(search), "Quick Scan");

        // Typed text lists the matching history word above the server's words; picked with the
        // keys, the history row searches the history word.
        search = openSearchFromAScreen();
        ((EditText) search.findViewById(R.id.search_keyword_input)).setText("Qui");
        ListView suggestions = search.findViewById(R.id.key_suggestion_list);
        assertTrue(AppRun.idleUntil(() -> suggestions.isShown() && suggestions.getAdapter().getCount() == 3, 5000));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        assertResults(started(search), "Quick Scan");

        // Clearing the history asks first; confirmed, the history is gone.
        search = openSearchFromAScreen();
        search.findViewById(R.id.btn_clean_his).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(AccountInfo.getInstance().getHistory(null).isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.keyword_layout).getVisibility());

        // Nothing typed and no hint: nothing is searched.
        search.findViewById(R.id.right_view).performClick();
        assertEquals(null, started(search));
        assertEquals(search.getString(R.string.search_nokeyword_toast), ShadowToast.getTextOfLatestToast());
    }

    /** The results screen for the intent, once its search has answered. */
    private static MultiSearchResultActivity results(Intent intent) throws Exception {
        MultiSearchResultActivity results = Robolectric.buildActivity(MultiSearchResultActivity.class, intent).setup().get();
        assertTrue(AppRun.idleUntil(() -> !results.findViewById(R.id.loading_progress).isShown(), 5000));
        return results;
    }

    private static Intent resultsFor(String keyword) {
        return new Intent(RuntimeEnvironment.getApplication(), MultiSearchResultActivity.class)
                .putExtra(SearchActivity.BUNDLE_KEY_KEYWORD, keyword);
    }

    /** The app names listed, after checking each row has its download button. */
    private static List<String> listed(Activity results) {
        ListView list = results.findViewById(R.id.list_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.app_download_button).getVisibility());
            names.add(((TextView) row.findViewById(R.id.app_title)).getText().toString());
        }
        return names;
    }

    private static String emptyText(Activity results) {
        TextView empty = results.findViewById(R.id.empty_view);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    @Test
    public void resultsListTheAppsTheKeywordMatchesWithTheirDownloadButtons() throws Exception {
        SearchActivity search = openSearchFromAScreen();
        ((EditText) search.findViewById(R.id.search_keyword_input)).setText("puzzle");
        search.findViewById(R.id.right_view).performClick();
        MultiSearchResultActivity found = results(started(search));
        assertEquals(Arrays.asList("Block Garden", "Tile Tumble", "Word Orchard"), listed(found));
        assertEquals(null, emptyText(found));

        assertEquals(Arrays.asList("Lane Sprint", "Dune Drift"), listed(results(resultsFor("racing"))));
        String none = RuntimeEnvironment.getApplication().getString(R.string.offline_app_list_empty);
        MultiSearchResultActivity noMatch = results(resultsFor("offline"));
        assertTrue(listed(noMatch).isEmpty());
        assertEquals(none, emptyText(noMatch));
        // An empty keyword is not searched: the empty state at once, nothing loading.
        MultiSearchResultActivity empty = Robolectric.buildActivity(MultiSearchResultActivity.class, resultsFor("")).setup().get();
        assertEquals(none, emptyText(empty));
        assertEquals(View.GONE, empty.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void thePickedSuggestionsAppLeadsTheResults() throws Exception {
        Intent picked = resultsFor("puzzle").putExtra(SearchActivity.BUNDLE_KEY_APPID, "103");
        assertEquals(Arrays.asList("Word Orchard", "Block Garden", "Tile Tumble"), listed(results(picked)));
    }

    @Test
    public void gameFolderSearchShowsThreeWordGroupsSuggestsAndSearchesAppsFromTheGameFolder() throws Exception {
        // The game folder has no search button of its own: its search starts by actionIntent.
        Activity folder = Robolectric.buildActivity(GameFolderActivity.class).setup().get();
        com.evrovan.androidtool.search.game.SearchActivity.actionIntent(folder);
        Intent open = shadowOf(folder).getNextStartedActivity();
        com.evrovan.androidtool.search.game.SearchActivity search = Robolectric.buildActivity(
                com.evrovan.androidtool.search.game.SearchActivity.class, open).setup().get();
        ViewGroup groups = search.findViewById(R.id.hotword_layout);
        assertTrue(AppRun.idleUntil(() -> groups.getChildCount() > 0, 10000));
        // Four groups come from the server; three are shown.
        assertEquals(3, groups.getChildCount());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            titles.add(((TextView) groups.getChildAt(i).findViewById(R.id.hotword_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Hot searches", "Most played", "Puzzle"), titles);

        ViewGroup played = groups.getChildAt(1).findViewById(R.id.hotword_flow_layout);
        assertEquals("Dune Drift", ((TextView) played.getChildAt(0)).getText().toString());
        played.getChildAt(0).performClick();
        assertGameResults(started(search), "Dune Drift");

        search = Robolectric.buildActivity(com.evrovan.androidtool.search.game.SearchActivity.class, open).setup().get();
        ((EditText) search.findViewById(R.id.search_keyword_input)).setText("tile");
        RecyclerView suggestions = search.findViewById(R.id.keyword_listview);
        assertTrue(AppRun.idleUntil(() -> suggestions.getChildCount() == 1, 5000));
        TextView row = suggestions.getChildAt(0).findViewById(R.id.search_keyword_item);
        assertEquals("Tile Tumble", row.getText().toString());
        suggestions.getChildAt(0).performClick();
        assertGameResults(started(search), "Tile Tumble");

        // Back returns to the game folder.
        search = Robolectric.buildActivity(com.evrovan.androidtool.search.game.SearchActivity.class, open).setup().get();
        search.onBackPressed();
        assertEquals(GameFolderActivity.class.getName(), started(search).getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    private static void assertGameResults(Intent results, String keyword) {
        assertResults(results, keyword);
        assertEquals(SearchActivity.SEARCH_TYPE_APP, results.getIntExtra(SearchActivity.BUNDLE_KEY_TYPE, -1));
        assertEquals("game_folder", results.getStringExtra("from"));
    }

    private static List<String> hotNames(ViewGroup hot) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < hot.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) hot.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return names;
    }
}
