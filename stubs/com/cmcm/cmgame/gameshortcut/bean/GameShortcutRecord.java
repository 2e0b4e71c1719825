// Stand-in for the mini-game SDK: record that the shortcut dialog of a game was shown.
package com.cmcm.cmgame.gameshortcut.bean;

/** Game id, when the record was saved (ms) and how many times. */
public class GameShortcutRecord {
    private final String gameId;
    private final long time;
    private final int count;

    public GameShortcutRecord(String gameId, long time, int count) {
        this.gameId = gameId;
        this.time = time;
        this.count = count;
    }

    public String getGameId() {
        return gameId;
    }

    public long getTime() {
        return time;
    }

    public int getCount() {
        return count;
    }
}
