/*
 * Keeps place data on the device. A map from "latitude,longitude" text to GeoPlace is stored as
 * one JSON string in SharedPreference, and the country is stored as plain text. The famous-city
 * JSON is parsed here and handed to ApplicationModules. Each address save reads the whole map,
 * adds one entry and writes it all back; nothing here removes entries.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.FamousCity;
import com.mivino.accuweather.accurate.weather.forecast.models.GeoPlace;
import com.utility.SharedPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Place data kept on the device: reverse-geocoded addresses by coordinates, the country of the
 * IP location, and the famous-city list that local search reads.
 */
public final class AddressCache {

    /**
     * Preference key of the whole address map stored as one JSON object.
     */
    private static final String KEY_GEO_PLACES = "KEY_GEO_PLACES";
    private static final String KEY_COUNTRY = "KEY_COUNTRY";

    private AddressCache() {
    }

    /**
     * Keyed by the place's latitude and longitude text, so a later lookup must format the
     * coordinates the same way.
     */
    public static void saveAddress(Context context, GeoPlace place) {
        Map<String, GeoPlace> places = getPlaces(context);
        // The key joins the two values with a comma, so a place at 21.02 and 105.84 is stored
        // under "21.02,105.84". Saving the same coordinates again replaces the earlier place.
        places.put(place.latitude + "," + place.longitude, place);
        SharedPreference.setString(context, KEY_GEO_PLACES, new Gson().toJson(places));
    }

    /**
     * Null when no address was saved for these coordinates.
     */
    public static GeoPlace getCachedAddress(Context context, String latitude, String longitude) {
        // Builds the key the same way saveAddress does, so the text must match exactly: "21.020"
        // finds nothing that was saved as "21.02".
        return getPlaces(context).get(latitude + "," + longitude);
    }

    public static void saveCountry(Context context, String country) {
        SharedPreference.setString(context, KEY_COUNTRY, country);
    }

    /**
     * Stores the famous cities given as a JSON list, where ApplicationModules.getFamousCities
     * reads them.
     */
    public static void saveFamousCities(Context context, String json) {
        // The TypeToken carries the generic List<FamousCity> type, which Gson cannot get from a
        // plain class literal.
        List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        ApplicationModules.getInstants().insertFamousCity(context, cities);
    }

    private static Map<String, GeoPlace> getPlaces(Context context) {
        // With nothing saved, the default "{}" parses to an empty HashMap, so saveAddress can put
        // into it at once.
        return new Gson().fromJson(SharedPreference.getString(context, KEY_GEO_PLACES, "{}"),
                new TypeToken<HashMap<String, GeoPlace>>() {
                }.getType());
    }
}
