/*
 * Wraps PingbackSender with fixed event names, flattening game and ad fields into string maps
 * before sending.
 */
package com.evrovan.androidtool.game;

import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

public class GamePingback {
    public static void reportOpenGameTab() {
        PingbackSender.send("open_game_tab");
    }

    /**
     * Sent as event "game_click"; null arguments are stored as they are, since HashMap accepts
     * null values.
     */
    public static void reportGameClick(String gameId, String gameName, String from) {
        Map<String, String> values = new HashMap<>();
        values.put("game_id", gameId);
        values.put("game_name", gameName);
        values.put("from", from);
        PingbackSender.send("game_click", values);
    }

    /**
     * The ad type and place are sent as decimal strings, and the place goes under the key
     * "action", e.g. adSourcePlace 2 becomes action=2.
     */
    public static void reportGameAd(String gameId, int adType, int adSourcePlace, String adSourceName) {
        Map<String, String> values = new HashMap<>();
        values.put("game_id", gameId);
        values.put("ad_type", String.valueOf(adType));
        values.put("action", String.valueOf(adSourcePlace));
        values.put("source", adSourceName);
        PingbackSender.send("game_ad_action", values);
    }

    public static void reportGameAdShowed() {
        PingbackSender.send("game_ad_showed");
    }
}
