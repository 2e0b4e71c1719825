// Stand-in for the mini-game SDK: its entry point (setup, game list, listener registry).
package com.cmcm.cmgame;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Setup keeps the configuration and image loader. Listeners are registered with the a(...)
 * overloads and removed with e() to j(). b() loads the game list; the stand-in has no game
 * source, so the (empty) list is ready at once.
 */
public final class a_2 {
    private static Application application;
    private static com.cmcm.cmgame.gamedata.a_2 config;
    private static h_2 imageLoader;

    private static final List<b_2> clickListeners = new CopyOnWriteArrayList<>();
    private static final List<c_2> playTimeListeners = new CopyOnWriteArrayList<>();
    private static final List<d_2> accountListeners = new CopyOnWriteArrayList<>();
    private static final List<e_2> adListeners = new CopyOnWriteArrayList<>();
    private static final List<f_2> exitListeners = new CopyOnWriteArrayList<>();
    private static final List<g_2> listReadyListeners = new CopyOnWriteArrayList<>();

    private a_2() {
    }

    /** Setup: keeps the application, configuration and image loader. */
    public static synchronized void a(Application app, com.cmcm.cmgame.gamedata.a_2 gameConfig, h_2 loader) {
        application = app;
        config = gameConfig;
        imageLoader = loader;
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

    /** Tells the ad listeners that an ad inside a game was shown, clicked or closed. */
    public static void dispatchAdAction(String gameId, int adType, int action, String sourceName) {
        for (e_2 listener : adListeners) {
            listener.onGameAdAction(gameId, adType, action, sourceName);
        }
    }

    /** Loads the game list and tells the list listeners on the main thread when it is ready. */
    public static void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (g_2 listener : listReadyListeners) {
                    listener.onGameListReady();
                }
            }
        });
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
