// Stand-in for the mini-game SDK: per-game configuration values and ad action reports.
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-game values are kept in SharedPreferences under "gameId.key" (just "key" for an empty id);
 * a missing value, or one of another type, gives the default.
 */
public final class ConfigUtils {
    private ConfigUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String gameId, String key, T defValue, Class<T> type) {
        Context context = AppContext.getContext();
        if (context == null) {
            return defValue;
        }
        SharedPreferences prefs = context.getSharedPreferences("cmgame_game_config", Context.MODE_PRIVATE);
        String name = gameId == null || gameId.isEmpty() ? key : gameId + "." + key;
        if (!prefs.contains(name)) {
            return defValue;
        }
        Object value = prefs.getAll().get(name);
        if (type == int.class || type == Integer.class) {
            return value instanceof Integer ? (T) value : defValue;
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? (T) value : defValue;
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Long ? (T) value : defValue;
        }
        return type.isInstance(value) ? type.cast(value) : defValue;
    }

    /** Passes an ad show (1), click (2), close (3) or skip (4) of a TT ad to the host's ad listeners. */
    public static void reportAdEvent(String gameId, int adType, int action) {
        com.cmcm.cmgame.a_2.dispatchAdAction(gameId, adType, action, "穿山甲");
    }
}
