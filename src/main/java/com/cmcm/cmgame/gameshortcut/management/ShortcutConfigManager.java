/*
 * Keeps an in-memory copy of the shortcut section of the config and turns it into GameShortcutInfo
 * for a given game. The singleton registers a change listener that only marks the cache dirty; the
 * next getShortcutInfo or getConfigTime call reloads everything under the lock before reading.
 * reload() reads the comma-separated "configs" key list, then for each key its type, _games, _icon
 * and _title values, and stores an entry per key. A lookup picks the entry whose game list
 * contains the id, falls back to "default", and builds the uri, title and icon from it.
 */
package com.cmcm.cmgame.gameshortcut.management;

import android.text.TextUtils;

import com.cmcm.cmgame.config.ConfigReader;
import com.cmcm.cmgame.config.center.ConfigCenter;
import com.cmcm.cmgame.config.listener.ConfigChangeListener;
import com.cmcm.cmgame.gamedata.GameDataRepository;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.gameshortcut.bean.GameShortcutInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置管理类
 */
public class ShortcutConfigManager {
    private static volatile ShortcutConfigManager instance;


    /**
     * Keyed by config key name, cleared and refilled on each reload, and read or written only
     * while holding lock.
     */
    private Map<String, ShortcutConfigEntry> configs = new HashMap<>();
    private long configTime = 0;
    private final Byte[] lock = new Byte[0];
    /**
     * Set by the listener and cleared at the start of reload; volatile so a change noted on one
     * thread triggers the reload on another.
     */
    private volatile boolean dirty = false;

    private ShortcutConfigManager() {
        ConfigCenter.getInstance().registerListener(configListener);
        reload();
    }

    private ConfigChangeListener configListener = new ConfigChangeListener() {
        @Override
        public boolean onConfigChanged(int category, boolean fromServer) {
            dirty = true;
            return false;
        }
    };


    public static ShortcutConfigManager getInstance() {
        if (instance == null) {
            synchronized (ShortcutConfigManager.class) {
                // The second null check inside the class lock stops two threads from both
                // constructing; construction registers the listener and loads the config once.
                if (instance == null) {
                    instance = new ShortcutConfigManager();

                }
            }
        }

        return instance;
    }


    private void reload() {
        synchronized (lock) {
            // Cleared before reading, so a change that arrives during the reload marks the cache
            // dirty again and forces another reload later.
            dirty = false;
            clearConfigs();
            loadConfigTime();

            //读取所有配置项的key
            String allKeys = ConfigReader.getString(3,
                    "section_sdk_shortcut",
                    "configs", "");
            // For example "a,,b" yields "a", "" and "b", and the empty slice is skipped; an empty
            // list string yields no entries.
            String[] configSlices = allKeys.split(",");
            for (String configKey : configSlices) {
                if (TextUtils.isEmpty(configKey)) {
                    continue;
                }
                String type = ConfigReader.getString(3,
                        "section_sdk_shortcut",
                        configKey, "");
                // A key with no type is dropped entirely, so it can neither match a game nor act
                // as "default".
                if (TextUtils.isEmpty(type)) {
                    continue;
                }
                String gameIds = ConfigReader.getString(3,
                        "section_sdk_shortcut",
                        configKey + "_games", "");

                String icon = ConfigReader.getString(3,
                        "section_sdk_shortcut",
                        configKey + "_icon", "");

                String title = ConfigReader.getString(3,
                        "section_sdk_shortcut",
                        configKey + "_title", "");


                ShortcutConfigEntry config = new ShortcutConfigEntry();
                config.type = type;
                config.icon = icon;
                config.title = title;
                // Matching in findConfigKey is exact string equality, so "1, 2" stores " 2" with a
                // leading space, which never matches "2".
                config.gameIds = new ArrayList<>(Arrays.asList(gameIds.split(",")));
                configs.put(configKey, config);
            }
        }
    }

    private void loadConfigTime() {
        long time = ConfigReader.getLong(3,
                "section_sdk_shortcut", "config_time", 0L);

        // Config gives seconds: 30 becomes 30000 ms, the delay GameShortcutNotifyHandler waits
        // before showing.
        configTime = time * 1000;
    }

    private void clearConfigs() {
        configs.clear();
    }


    public GameShortcutInfo getShortcutInfo(String gameId) {
        if (TextUtils.isEmpty(gameId)) {
            return null;
        }

        // Runs outside the synchronized block; reload takes the lock itself.
        reloadIfDirty();

        GameShortcutInfo info = null;
        synchronized (lock) {
            String valideKey = findConfigKey(gameId);
            if (TextUtils.isEmpty(valideKey)) {
                return null;
            }

            ShortcutConfigEntry entry = configs.get(valideKey);
            if (entry == null) {
                return null;
            }

            info = buildShortcutInfo(gameId, entry);
        }

        return info;

    }

    private GameShortcutInfo buildShortcutInfo(String gameId, ShortcutConfigEntry entry) {
        String type = entry.type;

        String title;
        String icon;
        String uri;
        // The type either names the built-in "game" kind or is itself used as the shortcut uri.
        switch (type) {
            case "game":
                // For game entries the title and icon come from game data and the entry's _title
                // and _icon are ignored; a game missing from the data gets a null title and icon.
                uri = String.format("cfgame://game?game_id=%s", gameId);
                //从游戏数据中读取名称和图标
                GameInfo gameInfo = GameDataRepository.getGameInfo(gameId);
                if (gameInfo != null) {
                    title = gameInfo.getName();
                    icon = gameInfo.getIconUrlSquare();
                } else {
                    title = null;
                    icon = null;
                }

                break;
            default:
                uri = type;
                title = entry.title;
                icon = entry.icon;
        }

        // The id is the uri's hash code as a decimal string, so each game of a "game" entry gets
        // its own id, while all games sharing another entry share one uri and one id.
        return new GameShortcutInfo(icon, title, uri, String.valueOf(uri.hashCode()));

    }

    public long getConfigTime() {
        reloadIfDirty();
        // Read under the lock so a caller never sees the value in the middle of a reload.
        synchronized (lock) {
            return configTime;
        }
    }

    private void reloadIfDirty() {
        if (dirty) {
            reload();
        }
    }

    private String findConfigKey(String gameId) {
        String validKey = null;

        for (Map.Entry<String, ShortcutConfigEntry> entry : configs.entrySet()) {
            ShortcutConfigEntry value = entry.getValue();
            if (value.gameIds == null) {
                continue;
            }
            // There is no break, so if several entries list the id, the last one in HashMap
            // iteration order wins, and that order does not follow insertion.
            if (value.gameIds.contains(gameId)) {
                validKey = entry.getKey();
            }
        }

        // "default" is used only when no entry lists the game.
        if (TextUtils.isEmpty(validKey)) {
            if (configs.containsKey("default")) {
                validKey = "default";
            }
        }
        return validKey;

    }

    final static class ShortcutConfigEntry {
        String type;
        List<String> gameIds;
        String icon;
        String title;
    }

}
