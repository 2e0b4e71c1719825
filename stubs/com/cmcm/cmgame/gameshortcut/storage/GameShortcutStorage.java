// Stand-in for the mini-game SDK: stores the game shortcut records.
package com.cmcm.cmgame.gameshortcut.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cmgame.gameshortcut.bean.GameShortcutRecord;

/** One record per game in SharedPreferences, as "time,count"; nothing is kept without a context. */
public class GameShortcutStorage {
    private final SharedPreferences prefs;

    public GameShortcutStorage(Context context) {
        prefs = context == null ? null : context.getSharedPreferences("cmgame_shortcut_records", Context.MODE_PRIVATE);
    }

    /** Null when the game has no record. */
    public GameShortcutRecord query(String gameId) {
        if (prefs == null || gameId == null) {
            return null;
        }
        String value = prefs.getString(gameId, null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new GameShortcutRecord(gameId, Long.parseLong(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Replaces the game's earlier record. */
    public void insert(GameShortcutRecord record) {
        if (prefs == null || record == null || record.getGameId() == null) {
            return;
        }
        prefs.edit().putString(record.getGameId(), record.getTime() + "," + record.getCount()).apply();
    }
}
