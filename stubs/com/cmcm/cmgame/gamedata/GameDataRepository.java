// Stand-in for the mini-game SDK: the games of the loaded game list, by id.
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the last game list given to setGameInfos; the stand-in SDK loads no list itself. */
public final class GameDataRepository {
    private static final Map<String, GameInfo> GAMES = new ConcurrentHashMap<>();

    private GameDataRepository() {
    }

    public static void setGameInfos(List<GameInfo> games) {
        GAMES.clear();
        if (games != null) {
            for (GameInfo game : games) {
                if (game != null && game.getGameId() != null) {
                    GAMES.put(game.getGameId(), game);
                }
            }
        }
    }

    /** Null for an unknown game. */
    public static GameInfo getGameInfo(String gameId) {
        return gameId == null ? null : GAMES.get(gameId);
    }
}
