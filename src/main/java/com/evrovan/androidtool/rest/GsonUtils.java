package com.evrovan.androidtool.rest;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** Gson parsing that returns null for empty or malformed input. */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
