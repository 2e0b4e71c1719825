/*
 * Gives the shortcut feature one shared access point to stored shortcut records, keyed by game id.
 * A single instance, supplied by the holder below, owns one GameShortcutStorage opened on the
 * application context. Lookups and saves both go to that store and are marked for worker threads.
 */
package com.cmcm.cmgame.gameshortcut.management;

import android.support.annotation.WorkerThread;

import com.cmcm.cmgame.gameshortcut.bean.GameShortcutRecord;
import com.cmcm.cmgame.gameshortcut.storage.GameShortcutStorage;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.SingletonHolder;

public class GameShortcutManager {

    private static final SingletonHolder<GameShortcutManager> holder = new
            SingletonHolder<GameShortcutManager>() {
        @Override
        protected GameShortcutManager createInstance() {
            return new GameShortcutManager();
        }
    };

    public static GameShortcutManager getInstance() {
        return holder.get();
    }


    private final GameShortcutStorage recordStore;

    private GameShortcutManager() {
        recordStore = new GameShortcutStorage(AppContext.getContext());
    }

    @WorkerThread
    public GameShortcutRecord getRecord(String gameId) {
        return recordStore.query(gameId);
    }

    @WorkerThread
    public void saveRecord(String gameId) {
        // Each save builds a new record stamped with the current time and a fixed third value of
        // 1.
        GameShortcutRecord record = new GameShortcutRecord(gameId, System.currentTimeMillis(), 1);
        recordStore.insert(record);
    }

}
