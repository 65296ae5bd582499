/*
 * Keeps the app's saved places, city lists, search history and weather cache as strings in shared
 * preferences, stored either as Gson lists or as JSON objects keyed by id. Searches made online
 * are recorded by saveAddressSearched in three linked maps: one from a coordinate key to the
 * result, and two from a normalized name or query text to that coordinate key. searchLocal reads
 * those maps back together with the famous and local city lists on an RxJava io thread and
 * delivers the matches on the main thread. Weather is cached per location id, and hourly weather
 * per "<timestamp>_<locationId>" key; clearOldDataOfHourlyWeather prunes the hourly entries whose
 * time has passed.
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.mivino.accuweather.accurate.weather.forecast.utils.JsonParser;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.models.FamousCity;
import com.mivino.accuweather.accurate.weather.forecast.models.LocalCity;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Geometry;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Location;
import com.mivino.accuweather.accurate.weather.forecast.models.search.SearchAddress;
import com.mivino.accuweather.accurate.weather.forecast.models.search.SearchAddressEntity;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * The three ADDRESS_ keys are written only together, by saveAddressSearched, and
     * searchAddressHaveBeenSearchedInLocal relies on the coordinate keys in the two name maps
     * existing in the ADDRESS_SEARCHED map.
     */
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static final String WEATHER_DATA = "com.mivino.accuweather.accurate.weather.forecastWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.mivino.accuweather.accurate.weather.forecastHOURLY_WEATHER_DATA_BY_TIME";
    private static ApplicationModules applicationModules;

    /**
     * Created on the first call and reused afterwards; the class has no instance fields, so the
     * instance only gives access to the non-static methods.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Returns "CURRENT_ADDRESS" for the current-location entry, whatever its text, and otherwise
     * the trimmed formatted address; getAddressByName matches on the same two forms. An exception
     * yields "" instead.
     */
    public static String getAddressId(Address address) {
        String id = "";
        try {
            StringBuilder builder = new StringBuilder();
            if (address.isCurrentAddress) builder.append("CURRENT_ADDRESS");
            else builder.append(address.getFormatted_address());
            id = builder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return id;
    }

    /**
     * Builds the list shown to the user: the current-location entry first, when the
     * KEY_CURRENT_LOCATION flag is on, then the saved addresses in stored order. Any exception
     * yields an empty list rather than null.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> mListAddress = null;
        try {
            mListAddress = new ArrayList<>();
            boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
            if (isCurrentLocation) {
                Address currentAddress = getCurrentAddress(context);
                // With no stored current address or no coordinates yet, a bare placeholder flagged
                // as current still holds the first slot, so the current-location entry never drops
                // out of the list.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                mListAddress.add(currentAddress);
            }

            List<Address> list = Preference.getAddressList(context);
            mListAddress.addAll(list);

            DebugLog.logd("mListAddress: " + mListAddress.size());
        } catch (Exception e) {
            e.printStackTrace();
            mListAddress = new ArrayList<>();
        }
        return mListAddress;
    }


    /**
     * Rebuilds the full list through getAddressList on each call and returns the first entry whose
     * formatted address equals addressName, or the current-location entry when addressName is
     * "CURRENT_ADDRESS"; null for null input or when nothing matches.
     */
    public static Address getAddressByName(Context context, String addressName) {
        if (context == null || addressName == null) return null;
        List<Address> addresses = getAddressList(context);
        if (addresses == null || addresses.isEmpty()) return null;
        for (Address address : addresses) {
            if (addressName.equals(address.getFormatted_address()) || (address.isCurrentAddress && addressName.equals("CURRENT_ADDRESS"))) {
                return address;
            }
        }
        return null;
    }


    /**
     * Reads the stored current address and flags it as current; if reading or casting fails, the
     * exception is printed and null is returned.
     */
    public static Address getCurrentAddress(Context context) {
        Address address = null;
        try {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), context);
            address.isCurrentAddress = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Replaces the whole stored list with the given one; null input leaves the stored data
     * untouched.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context == null || cities == null) return;
        String data = new Gson().toJson(cities);
        SharedPreference.setString(context, LOCAL_CITIES, data);
    }

    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context == null || cities == null) return;

        String data = new Gson().toJson(cities);
        DebugLog.logd("cities: " + cities.size());
        SharedPreference.setString(context, FAMOUS_CITIES, data);
    }

    /**
     * Always returns a list: empty for a null context, no stored data or malformed JSON, otherwise
     * the list Gson reads back.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> localCities = new ArrayList<>();
        if (context == null) return localCities;
        try {
            String data = SharedPreference.getString(context, LOCAL_CITIES, "");
            if (data.isEmpty()) return localCities;

            Type type = new TypeToken<List<LocalCity>>() {
            }.getType();
            localCities = new Gson().fromJson(data.isEmpty() ? "" : data, type);
            return localCities;
        } catch (JsonSyntaxException e) {
        }
        return localCities;
    }

    /**
     * Same contract as getLocalCities, except that any exception, not only a JSON syntax error,
     * falls back to the empty list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> famousCities = new ArrayList<>();
        if (context == null) return famousCities;
        try {
            String data = SharedPreference.getString(context, FAMOUS_CITIES, "");
            if (data.isEmpty()) return famousCities;
            Type type = new TypeToken<List<FamousCity>>() {
            }.getType();
            famousCities = new Gson().fromJson((data.isEmpty() ? "" : data), type);
            return famousCities;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return famousCities;
    }


    /**
     * Matches in this order: earlier online searches, then famous cities, then local cities, with
     * no removal of duplicates across the three sources. The work runs on the io scheduler and the
     * listener is called on the main thread.
     */
    public void searchLocal(final Context context, String query, SearchLocalListener listener) {

        Observable<Object> observable = Observable.create(emitter -> {
            try {
                List<Address> addresses = new ArrayList<>();
                // Fills addresses in place, so the stored search results come first in the list.
                searchAddressHaveBeenSearchedInLocal(context, query, addresses);
                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // The query is normalized before matching because the stored search_name
                    // values are compared against normalized text.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalizeText(query))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherUtils.normalizeText(query))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result) -> {
            if (listener != null) listener.onSuccess(query, (List<Address>) result);
        }, (exception) -> {
            // A failure is reported through onSuccess with an empty list, so callers only ever see
            // onSuccess.
            if (listener != null) listener.onSuccess(query, new ArrayList<>());
        });
    }

    /**
     * Appends to the caller's list the stored search results whose saved name, or the query text
     * that found them, matches query.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String query, List<Address> addresses) {
        try {
            JSONObject mAddressSearched = getAddressSearched(context);

            // Both maps can point to the same coordinate key, so the set keeps each stored result
            // from being added twice.
            HashSet<String> hashSet = new HashSet<>();

            String mapAddressNameStr = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String mapKeySearchStr = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(mapAddressNameStr);
            JSONObject mapKeySearch = new JSONObject(mapKeySearchStr);

            Iterator<String> keys = mapAddressName.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (isMatch(key, WeatherUtils.normalizeText(query))) {
                    hashSet.add(mapAddressName.getString(key));
                }
            }

            keys = mapKeySearch.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (isMatch(key, WeatherUtils.normalizeText(query))) {
                    hashSet.add(mapKeySearch.getString(key));
                }
            }

            DebugLog.loge("hashSet: " + hashSet);

            // Each coordinate key is looked up in the ADDRESS_SEARCHED map; a key missing there
            // throws a JSONException that skips only that entry.
            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity addressSearch = new Gson()
                            .fromJson(String.valueOf(mAddressSearched.getJSONObject(key)), type);
                    Address address = new Address();
                    Location location = new Location(addressSearch.latitude, addressSearch.longitude);
                    address.setFormatted_address(addressSearch.address_name);
                    address.setGeometry(new Geometry(location));
                    addresses.add(address);
                } catch (JSONException ignored) {
                    ignored.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only at the start of a word in text, because both sides get a leading space: text
     * "ha noi" becomes " ha noi", so query "noi" (as " noi") matches while "oi" (as " oi") does
     * not.
     */
    private boolean isMatch(String text, String query) {
        text = " " + text.toLowerCase();
        query = " " + query.toLowerCase().trim();
        if (text.contains(query)) return true;
        return false;
    }

    /**
     * Returns null for null input. Otherwise the returned Observable is cold: nothing is read or
     * written until it is subscribed, and it then emits true even when results is null.
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context == null || searchAddress == null) return null;
        return Observable.create(emitter -> {
            try {
                if (searchAddress.results != null) {
                    String addressSearch = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                    String mapAddressNameStr = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                    String mapKeySearchStr = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                    JSONObject rootData = new JSONObject(addressSearch);
                    JSONObject mapAddressName = new JSONObject(mapAddressNameStr);
                    JSONObject mapKeySearch = new JSONObject(mapKeySearchStr);

                    // All three maps are loaded and updated in memory first, then written back
                    // together, so each pass appends to earlier searches rather than replacing
                    // them.
                    for (int i = 0; i < searchAddress.results.size(); i++) {
                        String jsonStr = new Gson().toJson(searchAddress.results.get(i));
                        StringBuilder key = new StringBuilder();
                        // The coordinate key joins latitude and longitude with "ll", e.g. 21.03
                        // and 105.85 give "21.03ll105.85", so a repeated search for the same place
                        // overwrites its entry.
                        key.append(searchAddress.results.get(i).latitude).append("ll").append(searchAddress.results.get(i).longitude);
                        rootData.put(key.toString().trim(), new JSONObject(jsonStr));
                        mapAddressName.put(WeatherUtils.normalizeText(searchAddress.results.get(i).address_name), key.toString().trim());
                        // Every result of one search is put under the same query key, so the entry
                        // for that query ends up pointing at the last result's coordinates.
                        mapKeySearch.put(WeatherUtils.normalizeText(searchAddress.key), key.toString().trim());
                    }

                    DebugLog.logd("rootData: " + rootData);
                    DebugLog.logd("mapAddressName: " + mapAddressName);
                    DebugLog.logd("mapKeySearch: " + mapKeySearch);

                    SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                    SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                    SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                }

                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        });
    }

    /**
     * Never returns null: a null context, missing data or malformed JSON all give an empty
     * JSONObject.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context == null) return new JSONObject();
        try {
            String data = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
            return new JSONObject(data);
        } catch (Exception ignored) {
        }
        return new JSONObject();
    }

    /**
     * Reads the whole cache, replaces the entry for locationId and writes the whole cache back.
     * OutOfMemoryError is caught as well, since the cache is built up from serialized weather for
     * every location.
     */
    public void saveWeatherData(Context context, String locationId, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) return;
        try {

            String weatherData = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(weatherData);
            DebugLog.loge("saveWeatherData: " + locationId);
            // The entry is stored as a JSON string, not as a nested object, and getWeatherData
            // parses that string back.
            jsonObject.put(locationId, new Gson().toJson(weatherEntity));
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError error) {
            DebugLog.loge(error);
        }
    }

    /**
     * Method that get weather data from saved preferences according location id
     */
    public WeatherEntity getWeatherData(Context context, String locationId) {
        // Returns null for a null context, an unknown id or any parse failure.
        if (context != null) {
            try {
                String weatherData = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject jsonObject = new JSONObject(weatherData);
                if (jsonObject.has(locationId)) {
                    DebugLog.loge("Exist data for: " + locationId);
                    // String.valueOf turns the stored string value back into the Gson text written
                    // by saveWeatherData.
                    return JsonParser.fromJson(String.valueOf(jsonObject.get(locationId)), WeatherEntity.class);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError error) {
                DebugLog.loge(error);
            }
        }
        return null;
    }

    /**
     * Drops the weather cached for the location id, so that it is fetched again.
     */
    public void removeWeatherData(Context context, String locationId) {
        // Rewrites the cache without the entry; an id not present leaves the contents unchanged.
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.getString(context, WEATHER_DATA, "{}"));
            jsonObject.remove(locationId);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Unlike saveWeatherData, the entry is stored as a nested JSON object, under a key made from
     * the timestamp and the location id.
     */
    public void saveHourlyWeatherData(Context context, Object timestamp, String locationId, WeatherEntity weatherEntity) {
        if (context == null || weatherEntity == null) return;

        try {
            String weatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");

            JSONObject jsonObject = new JSONObject(weatherData);
            // The key uses timestamp.toString(); clearOldDataOfHourlyWeather expects that prefix
            // to be seconds, e.g. 1700000000 with id "abc" gives "1700000000_abc".
            String keySave = timestamp + "_" + locationId;
            DebugLog.logd("saveWeatherData: " + keySave);

            String json = new Gson().toJson(weatherEntity);
            jsonObject.put(keySave, new JSONObject(json));

            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    public WeatherEntity getHourlyWeatherData(Context context, Object time, String locationId) {
        if (context != null) {
            try {
                String weatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject jsonObject = new JSONObject(weatherData);
                // time must be formatted the same way as the timestamp passed to
                // saveHourlyWeatherData, or the key will not be found.
                String keySave = time + "_" + locationId;

                if (jsonObject.has(keySave)) {
                    DebugLog.logd("Exist data for: " + keySave);
                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    return new Gson().fromJson(String.valueOf(jsonObject.get(keySave)), type);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }


    /**
     * Rebuilds the hourly cache on the io thread, keeping only the entries whose time is now or
     * later; the results are only logged.
     */
    public void clearOldDataOfHourlyWeather(Context context) {

        Observable<Object> observable = Observable.create(emitter -> {
            try {
                String weatherData = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject jsonObject = new JSONObject(weatherData);
                JSONObject newData = new JSONObject();
                Iterator<String> keys = jsonObject.keys();
                // Compared in milliseconds, which is why the key's seconds are multiplied by 1000.
                long currentTime = WeatherUtils.getCurrentTimeMillis();
                while (keys.hasNext()) {
                    try {
                        // keys look like "<timestamp in seconds>_<locationId>"
                        String key = keys.next();
                        // "1700000000_abc" gives 1700000000000 ms. A key whose prefix does not
                        // parse throws here, is never copied into newData, and so is dropped.
                        long timestamp = Long.parseLong(key.split("\\_")[0]) * 1000;
                        if (timestamp >= currentTime) {
                            newData.put(key, jsonObject.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // newData replaces the whole stored map, so only the entries kept above survive.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newData.toString());
                emitter.onNext(true);

            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((result) -> {
            DebugLog.loge("success: " + result);
        }, (exception) -> {
            DebugLog.loge(exception.getMessage());
        });
    }

    /**
     * Callback for searchLocal; it is called once per search on the main thread, with an empty
     * list when the search failed.
     */
    public interface SearchLocalListener {
        void onSuccess(String query, List<Address> addresses);
    }
}
