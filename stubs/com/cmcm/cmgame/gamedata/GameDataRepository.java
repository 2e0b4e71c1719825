// Stand-in for the mini-game SDK: the games of the loaded game list, by id.
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the games of the last loaded game list (com.cmcm.cmgame.a_2 loads it), in list order and by id. */
public final class GameDataRepository {
    private static final Map<String, GameInfo> GAMES = new ConcurrentHashMap<>();
    private static volatile List<GameInfo> list = new ArrayList<>();

    private GameDataRepository() {
    }

    public static void setGameInfos(List<GameInfo> games) {
        list = games == null ? new ArrayList<GameInfo>() : new ArrayList<>(games);
        GAMES.clear();
        if (games != null) {
            for (GameInfo game : games) {
                if (game != null && game.getGameId() != null) {
                    GAMES.put(game.getGameId(), game);
                }
            }
        }
    }

    /** The games in list order. */
    public static List<GameInfo> getGameInfos() {
        return list;
    }

    /** Null for an unknown game. */
    public static GameInfo getGameInfo(String gameId) {
        return gameId == null ? null : GAMES.get(gameId);
    }
}
