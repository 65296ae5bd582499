/*
 * Wraps key-value storage. Every typed getter falls back to a fixed default, and booleans and
 * objects both end up as strings written by saveStringSPR, so only the reading method decides a
 * key's type. The location-lookup key and the radar layer have named accessors on top of the
 * string form.
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

/**
 * Settings kept in the app's default SharedPreferences through the utility library's
 * SharedPreference, keyed by name. Booleans are stored as the text "true"/"false", so a flag saved
 * with saveBooleanSPR reads back through getStringKey and a flag saved as text with saveStringSPR
 * reads back through getBooleanSPR. Objects are stored as Gson JSON.
 */
public class PreferenceHelper {
    private static final String KEY_API_KEY_FIND_LOCATION = "KEY_API_KEY_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    /**
     * "" when nothing is saved under the key.
     */
    public static String getStringKey(String key, Context context) {
        return SharedPreference.getString(context, key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        SharedPreference.setString(context, key, value);
    }

    /**
     * false when nothing is saved under the key.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        // parseBoolean gives true only for "true" in any case; "", "yes" and "1" all read as
        // false.
        return Boolean.parseBoolean(getStringKey(key, context));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /**
     * 0 when nothing is saved under the key.
     */
    public static int getIntSPR(String key, Context context) {
        // Ints are kept apart from the string form that the other typed methods share.
        return SharedPreference.getInt(context, key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        SharedPreference.setInt(context, key, value);
    }

    /**
     * Reads the JSON saved by saveObjectSPR back as the given type; null when nothing is saved.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        // With no default the stored text is null, and Gson returns null for null input, which is
        // how callers tell that nothing was saved. Malformed JSON throws instead.
        return new Gson().fromJson(SharedPreference.getString(context, key, null), type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // Overwrites any earlier value. Saving null stores the text "null", which reads back as
        // null.
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * The key for the IP-location lookup; "" until one has been fetched.
     */
    public static String getApiKeyFindLocation(Context context) {
        return getStringKey(KEY_API_KEY_FIND_LOCATION, context);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_KEY_FIND_LOCATION, apiKey, context);
    }

    /**
     * The radar layer chosen on the radar screen; "" until one is chosen.
     */
    public static String getRadarType(Context context) {
        return getStringKey(KEY_RADAR_TYPE, context);
    }

    public static void setRadarType(Context context, String radarType) {
        saveStringSPR(KEY_RADAR_TYPE, radarType, context);
    }
}
