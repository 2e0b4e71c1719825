package com.evrovan.androidtool.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.cube.CubeAdapter;
import com.cmcm.cmgame.cube.halfcard.HalfCardAdapter;
import com.cmcm.cmgame.cube.halfcard.HalfCardInfo;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gameshortcut.activity.GameShortcutDelegateActivity;
import com.cmcm.cmgame.gameshortcut.ui.CreateShortcutDialog;
import com.evrovan.androidtool.AppRun;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.SliderTabPagerActivity;
import com.evrovan.androidtool.notification.internal.UpdateNotifyCenter;
import com.evrovan.androidtool.serverconfig.ServerConfig;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobiletool.appserver.AppServer;

import org.junit.After;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Mini-games: the game tab, playing a game with its ads, and the game shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class MiniGameTest {

    private Application app;
    private ActivityController<SliderTabPagerActivity> main;

    @BeforeClass
    public static void startServer() {
        AppRun.server();
    }

    @Before
    public void consent() {
        app = RuntimeEnvironment.getApplication();
        AppRun.consented();
    }

    @After
    public void leave() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /** Opens the main screen's mini-game tab and waits until its game view lists the games. */
    private GameView gameTab() throws Exception {
        main = Robolectric.buildActivity(SliderTabPagerActivity.class, new Intent()).setup();
        AppRun.idleUntil(() -> false, 500);
        main.get().getWindow().getDecorView().findViewWithTag("tabbar:2").performClick();
        assertTrue("the game view lists the games", AppRun.idleUntil(() -> main.get().findViewById(R.id.gameView) != null
                && main.get().findViewById(R.id.gameView).findViewWithTag("snakeline") != null, 20000));
        return main.get().findViewById(R.id.gameView);
    }

    /** Taps a game in the list and opens the screen the tap started. */
    private ActivityController<H5GameActivity> play(GameView view, String gameId) {
        view.findViewWithTag(gameId).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(H5GameActivity.class, started).setup();
    }

    private static boolean pinged(String event, String key, String value) {
        for (Map<String, String> p : AppServer.received("pingback.gif")) {
            if (event.equals(p.get("event")) && value.equals(p.get(key))) {
                return true;
            }
        }
        return false;
    }

    private static List<View> texts(View root, String text) {
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) (ArrayList<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Job 1: the tab hosts CmGameFragment, whose game view shows the host's games and cards; a tap reaches the fragment. */
    @Test
    public void gameTabShowsTheGamesAndCards() throws Exception {
        PreferenceUtil.putInt(app, ServerConfig.CONFIG_CMGAME_SHOW, 0);
        ServerConfig.requestServerConfig();
        assertTrue("the server's config turns the tab on", AppRun.idleUntil(CmGameHelper::isCmGameEnabled, 15000));
        GameView view = gameTab();
        assertTrue(main.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CmGameFragment && f.isVisible()));
        assertEquals("the list came from the game host at the base URL", 1, AppServer.received("game/list").size() > 0 ? 1 : 0);
        assertTrue(AppRun.idleUntil(() -> texts(view, "Watch and play").size() == 1 && texts(view, "Rocket Run").size() == 2, 10000));
        assertEquals("a half card and its game row", 2, texts(view, "Rocket Run").size());
        View flowAd = view.findViewById(R.id.cmgame_sdk_ad_container);
        assertTrue("the flow ad shows", AppRun.idleUntil(() -> flowAd.isShown() && ((android.view.ViewGroup) flowAd).getChildCount() == 1, 10000));
        assertTrue("its show reaches the fragment", AppRun.idleUntil(() -> pinged("game_ad_action", "ad_type", "9"), 10000));

        play(view, "tilepuzzle");
        assertTrue(AppRun.idleUntil(() -> pinged("game_click", "game_id", "tilepuzzle"), 10000));

        // A half card opens its cfgame link, which the manifest hands to the shortcut screen.
        View card = texts(view, "Fly as far as you can").get(0);
        while (card.getId() != R.id.game_card_root) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("cfgame://game?game_id=rocketrun", link.getDataString());
        assertEquals(GameShortcutDelegateActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    /** Job 2: the game's page loads with the banner; the page's calls show the interstitial and the reward video; leaving reports the play time and the exit. */
    @Test
    public void playingAGameShowsItsPageAndAds() throws Exception {
        ActivityController<H5GameActivity> game = play(gameTab(), "tilepuzzle");
        H5GameActivity screen = game.get();
        android.webkit.WebView web = screen.findViewById(R.id.cmgame_sdk_web_view);
        assertEquals(AppServer.baseUrl() + "game/play?game_id=tilepuzzle", shadowOf(web).getLastLoadedUrl());
        View banner = screen.findViewById(R.id.cmgame_sdk_banner_container);
        assertTrue("the banner shows", AppRun.idleUntil(() -> banner.isShown() && ((android.view.ViewGroup) banner).getChildCount() == 1, 10000));

        H5GameActivity.Bridge page = (H5GameActivity.Bridge) shadowOf(web).getJavascriptInterface("GameSdk");
        View interstitial = screen.findViewById(R.id.cmgame_sdk_interaction_container);
        TextView adTitle = interstitial.findViewById(R.id.cmgame_sdk_ad_title);
        assertTrue(AppRun.idleUntil(() -> adTitle.getText().length() > 0, 10000));
        page.showInteractionAd();
        assertTrue("the interstitial shows", interstitial.isShown());
        screen.onBackPressed();
        assertTrue("back closes it first", !interstitial.isShown() && !screen.isFinishing());

        page.showRewardAd();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue("the reward video plays", video.isShowing());
        assertTrue(AppRun.idleUntil(() -> pinged("game_ad_action", "ad_type", "1"), 10000));
        assertTrue("the video ends", AppRun.idleUntil(() -> "onRewardAd('end')".equals(shadowOf(web).getLastEvaluatedJavascript()), 15000));
        video.dismiss();

        game.pause().stop().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> UpdateNotifyCenter.ACTION_GAME_EXIT.equals(i.getAction())));
        assertTrue(ShadowLog.getLogsForTag("CmGameFragment").stream().anyMatch(l -> l.msg.startsWith("gamePlayTimeCallback() called with: s = [tilepuzzle], i = [")));
    }

    /** A game's own settings: no banner, and its own full-screen video instead of the interstitial. */
    @Test
    public void aGamesOwnSettingsPickItsAds() throws Exception {
        H5GameActivity screen = play(gameTab(), "rocketrun").get();
        android.webkit.WebView web = screen.findViewById(R.id.cmgame_sdk_web_view);
        AppRun.idleUntil(() -> false, 1000);
        ((H5GameActivity.Bridge) shadowOf(web).getJavascriptInterface("GameSdk")).showInteractionAd();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue("the full-screen video plays", video != null && video.isShowing());
        assertTrue(AppRun.idleUntil(() -> pinged("game_ad_action", "ad_type", "4"), 10000));
        assertTrue("no banner", !screen.findViewById(R.id.cmgame_sdk_banner_container).isShown());
        assertTrue(!screen.findViewById(R.id.cmgame_sdk_interaction_container).isShown());
    }

    /** Job 3: after the configured play time the game offers a shortcut once; the shortcut plays the game. */
    @Test
    public void aRecycledHalfCardTileTakesItsNewItemsButtonAndClick() {
        HalfCardAdapter adapter = new HalfCardAdapter();
        adapter.setCubeAdapter(new CubeAdapter("cube", "tab"));
        adapter.setItems(new Gson().fromJson("[{'title':'A','target':'cfgame://game?game_id=g1'},"
                + "{'title':'B','button_text':'Go','target':'cfgame://game?game_id=g2'},{}]",
                new TypeToken<List<HalfCardInfo.HalfCardItem>>() { }.getType()));
        RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(tile, 0);
        assertEquals(View.GONE, tile.itemView.findViewById(R.id.target_btn).getVisibility());
        adapter.onBindViewHolder(tile, 1);
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.target_btn).getVisibility());
        adapter.onBindViewHolder(tile, 2);
        assertFalse("an untitled tile keeps no old target", tile.itemView.hasOnClickListeners());
    }

    @Test
    public void aGameOffersItsShortcutOnceAndTheShortcutPlaysIt() throws Exception {
        ActivityController<H5GameActivity> game = play(gameTab(), "snakeline");
        assertTrue("the offer comes after the play time", AppRun.idleUntil(
                () -> ShadowDialog.getLatestDialog() instanceof CreateShortcutDialog, 15000));
        CreateShortcutDialog offer = (CreateShortcutDialog) ShadowDialog.getLatestDialog();
        ImageView icon = offer.findViewById(R.id.big_img);
        assertTrue("the game's icon loads", AppRun.idleUntil(() -> icon.getDrawable() != null, 10000));
        offer.findViewById(R.id.create_shortcut_btn).performClick();
        assertEquals(app.getString(R.string.cmgame_sdk_create_game_shortcut_create_success_tips), ShadowToast.getTextOfLatestToast());

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Snake Line", pinned.get(0).getShortLabel().toString());
        game.pause().stop().destroy();

        Robolectric.buildActivity(GameShortcutDelegateActivity.class, pinned.get(0).getIntent()).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(H5GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("snakeline", started.getStringExtra(H5GameActivity.EXTRA_GAME_ID));

        // Played again, the game does not offer the shortcut a second time.
        Robolectric.buildActivity(H5GameActivity.class, started).setup();
        AppRun.idleUntil(() -> false, 4000);
        assertTrue(ShadowDialog.getLatestDialog() == offer);
    }
}
