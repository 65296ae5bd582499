/*
 * Parses JSON into a given model class through one shared Gson instance. Sharing it is allowed
 * because Gson is thread-safe.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import com.google.gson.Gson;

/**
 * Reads JSON text into the app's Gson models.
 */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
