// Stand-in for the mini-game SDK: its entry point (setup, game list, listener registry, starting a game).
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.config.center.ConfigCenter;
import com.cmcm.cmgame.cube.videogroup.VideoGroupData;
import com.cmcm.cmgame.cube.halfcard.HalfCardInfo;
import com.cmcm.cmgame.gamedata.GameDataRepository;
import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;
import com.cmcm.cmgame.gamedata.bean.CubeLayoutInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gamedata.cache.CubeDataCache;
import com.cmcm.cmgame.utils.TaskExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Setup keeps the configuration and image loader. Listeners are registered with the a(...)
 * overloads and removed with e() to j(). b() loads the game list from the game host
 * ({@code <host>/list}): its games, the cube page (layout and card data), the SDK's own ad slots,
 * each game's settings and the shortcut settings; then the game views show it and the list
 * listeners are told. A game is played in {@link H5GameActivity}, which loads
 * {@code <host>/play?game_id=...}.
 */
public final class a_2 {
    private static final String TAG = "gamesdk_main";
    private static final String PREFS = "cmgame_sdk";
    private static final Gson GSON = new Gson();

    private static Application application;
    private static com.cmcm.cmgame.gamedata.a_2 config;
    private static h_2 imageLoader;

    private static final List<b_2> clickListeners = new CopyOnWriteArrayList<>();
    private static final List<c_2> playTimeListeners = new CopyOnWriteArrayList<>();
    private static final List<d_2> accountListeners = new CopyOnWriteArrayList<>();
    private static final List<e_2> adListeners = new CopyOnWriteArrayList<>();
    private static final List<f_2> exitListeners = new CopyOnWriteArrayList<>();
    private static final List<g_2> listReadyListeners = new CopyOnWriteArrayList<>();
    private static final List<GameView> gameViews = new CopyOnWriteArrayList<>();

    /** The cube page of the last loaded list; empty before. */
    private static volatile List<CubeLayoutInfo> layout = new ArrayList<>();
    private static volatile String cubeId = "";
    private static volatile String tabId = "";
    /** The SDK's own ad slots from the last loaded list (key: slot name). */
    private static volatile JsonObject adSlots = new JsonObject();

    private a_2() {
    }

    /** Setup: keeps the application, configuration and image loader; the game host is remembered for later starts. */
    public static synchronized void a(Application app, com.cmcm.cmgame.gamedata.a_2 gameConfig, h_2 loader) {
        application = app;
        config = gameConfig;
        imageLoader = loader;
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("host", gameConfig.getAppHost()).apply();
    }

    public static void a(b_2 listener) {
        clickListeners.add(listener);
    }

    public static void a(c_2 listener) {
        playTimeListeners.add(listener);
    }

    public static void a(d_2 listener) {
        accountListeners.add(listener);
    }

    public static void a(e_2 listener) {
        adListeners.add(listener);
    }

    public static void a(f_2 listener) {
        exitListeners.add(listener);
    }

    public static void a(g_2 listener) {
        listReadyListeners.add(listener);
    }

    /** The application handed over at setup, or null before setup. */
    public static Application getApplication() {
        return application;
    }

    /** The configuration handed over at setup, or null before setup. */
    public static com.cmcm.cmgame.gamedata.a_2 getConfig() {
        return config;
    }

    /** The host's image loader handed over at setup, or null before setup. */
    public static h_2 getImageLoader() {
        return imageLoader;
    }

    /** The game host: the one given at setup, else the one remembered from an earlier setup. */
    public static String getHost(Context context) {
        if (config != null && config.getAppHost() != null) {
            return config.getAppHost();
        }
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("host", null);
    }

    /** An ad slot id the loaded list names, or null. */
    public static String getAdSlot(String name) {
        JsonElement e = adSlots.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static List<CubeLayoutInfo> getLayout() {
        return layout;
    }

    public static String getCubeId() {
        return cubeId;
    }

    public static String getTabId() {
        return tabId;
    }

    /** Tells the ad listeners that an ad inside a game was shown, clicked or closed. */
    public static void dispatchAdAction(String gameId, int adType, int action, String sourceName) {
        for (e_2 listener : adListeners) {
            listener.onGameAdAction(gameId, adType, action, sourceName);
        }
    }

    public static void dispatchPlayTime(String gameId, int seconds) {
        for (c_2 listener : playTimeListeners) {
            listener.gamePlayTimeCallback(gameId, seconds);
        }
    }

    public static void dispatchExit(String info) {
        for (f_2 listener : exitListeners) {
            listener.gameExitInfoCallback(info);
        }
    }

    static void addGameView(GameView view) {
        if (!gameViews.contains(view)) {
            gameViews.add(view);
        }
    }

    static void removeGameView(GameView view) {
        gameViews.remove(view);
    }

    /** Loads the game list and tells the game views and the list listeners on the main thread when it is ready. */
    public static void b() {
        Application app = application;
        if (app == null) {
            return;
        }
        loadGameList(app, null);
    }

    /** Loads the list from the game host in the background; then (on the main thread) done runs, if given. */
    public static void loadGameList(final Context context, final Runnable done) {
        final String host = getHost(context);
        TaskExecutor.execute(new TaskExecutor.NamedTask("cmgame-list") {
            @Override
            public void run() {
                try {
                    apply(context.getApplicationContext(), JsonParser.parseString(get(host + "/list")).getAsJsonObject());
                } catch (Exception e) {
                    Log.w(TAG, "game list from " + host + " failed", e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (GameView view : gameViews) {
                            view.showGames();
                        }
                        for (g_2 listener : listReadyListeners) {
                            listener.onGameListReady();
                        }
                        if (done != null) {
                            done.run();
                        }
                    }
                });
            }
        });
    }

    private static void apply(Context context, JsonObject list) {
        List<GameInfo> games = new ArrayList<>();
        SharedPreferences.Editor settings = context.getSharedPreferences("cmgame_game_config", Context.MODE_PRIVATE).edit();
        for (JsonElement e : list.getAsJsonArray("games")) {
            GameInfo game = GSON.fromJson(e, GameInfo.class);
            games.add(game);
            JsonObject own = e.getAsJsonObject().has("settings") ? e.getAsJsonObject().getAsJsonObject("settings") : new JsonObject();
            // A game without its own interstitial odds takes the host's from setup.
            if (!own.has("interaction_ad_probability") && config != null) {
                settings.putInt(game.getGameId() + ".interaction_ad_probability", config.getExpressInteractionAdProbability());
            }
            for (Map.Entry<String, JsonElement> s : own.entrySet()) {
                if (s.getValue().getAsJsonPrimitive().isBoolean()) {
                    settings.putBoolean(game.getGameId() + "." + s.getKey(), s.getValue().getAsBoolean());
                } else {
                    settings.putInt(game.getGameId() + "." + s.getKey(), s.getValue().getAsInt());
                }
            }
        }
        settings.apply();
        GameDataRepository.setGameInfos(games);

        SharedPreferences.Editor shortcut = context.getSharedPreferences("cmgame_config_3", Context.MODE_PRIVATE).edit();
        if (list.has("shortcut")) {
            for (Map.Entry<String, JsonElement> s : list.getAsJsonObject("shortcut").entrySet()) {
                String key = "section_sdk_shortcut." + s.getKey();
                if ("config_time".equals(s.getKey())) {
                    shortcut.putLong(key, s.getValue().getAsLong());
                } else {
                    shortcut.putString(key, s.getValue().getAsString());
                }
            }
        }
        shortcut.commit();
        ConfigCenter.getInstance().notifyChanged(3, true);

        adSlots = list.has("ads") ? list.getAsJsonObject("ads") : new JsonObject();
        cubeId = list.get("cubeId").getAsString();
        tabId = list.get("tabId").getAsString();
        List<CubeLayoutInfo> entries = new ArrayList<>();
        JsonObject cards = list.getAsJsonObject("cards");
        for (JsonElement e : list.getAsJsonArray("layout")) {
            CubeLayoutInfo entry = GSON.fromJson(e, CubeLayoutInfo.class);
            entries.add(entry);
            if (!cards.has(entry.getId())) {
                continue;
            }
            Class<? extends BaseCardDescInfo> type = "card_half".equals(entry.getView()) ? HalfCardInfo.class
                    : "video_group".equals(entry.getView()) ? VideoGroupData.class : null;
            if (type != null) {
                CubeDataCache.getInstance().putCardData(cubeId, entry.getId(), GSON.fromJson(cards.get(entry.getId()), type));
            }
        }
        layout = entries;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Plays a game: tells the click listeners and opens its screen. A game the loaded list does
     * not hold (a shortcut opened in a new process) is looked up after loading the list again.
     */
    public static void playGame(final Context context, final String gameId) {
        GameInfo game = GameDataRepository.getGameInfo(gameId);
        if (game == null) {
            loadGameList(context, new Runnable() {
                @Override
                public void run() {
                    if (GameDataRepository.getGameInfo(gameId) != null) {
                        playGame(context, gameId);
                    } else {
                        Log.w(TAG, "no such game: " + gameId);
                    }
                }
            });
            return;
        }
        for (b_2 listener : clickListeners) {
            listener.gameClickCallback(game.getGameId(), game.getName());
        }
        Intent intent = new Intent(context, H5GameActivity.class).putExtra(H5GameActivity.EXTRA_GAME_ID, gameId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void e() {
        clickListeners.clear();
    }

    public static void f() {
        playTimeListeners.clear();
    }

    public static void g() {
        accountListeners.clear();
    }

    public static void h() {
        adListeners.clear();
    }

    public static void i() {
        exitListeners.clear();
    }

    public static void j() {
        listReadyListeners.clear();
    }
}
