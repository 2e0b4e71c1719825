package com.evrovan.androidtool.util;

import com.google.gson.Gson;

/** Gson parsing that returns null for empty or malformed input. */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            LogUtil.d("JsonUtil", "parse failed: " + e);
            return null;
        }
    }
}
