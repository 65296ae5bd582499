/*
 * Keeps per-widget state in two places. An in-memory map from widget id to the address currently
 * being refreshed drives the refresh animation. A JSON object in shared preferences, keyed by
 * widget id, holds each widget's address id and list position and survives restarts.
 * saveWidgetAddress rewrites one entry inside that object, and the two getters read it back,
 * falling back to "" or -1 when the entry is absent or unreadable. It also stores a
 * large-resolution flag and registers or unregisters a receiver for minute ticks and locale
 * changes.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.mivino.accuweather.accurate.weather.forecast.receiver.ClockReceiver;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetPreferenceStore {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Maps widget id to the address id being refreshed; an empty string marks a widget that is not
     * refreshing but keeps its key.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    /**
     * Holds the registered receiver instance so that unregisterClockReceiver can pass back the
     * same object.
     */
    private static ClockReceiver clockReceiver;

    /**
     * Address ids with a refresh in progress; the provider checks this before starting another
     * refresh for the same address.
     */
    public static List<String> pendingAddressIds = new ArrayList<>();
    public static List<String> hourlyNextPageWidgetIds = new ArrayList<>();
    public static List<String> dailyNextPageWidgetIds = new ArrayList<>();

    /**
     * True only while the widget has an entry and that entry is non-empty.
     */
    public static boolean isRefreshing(int appWidgetId) {
        return widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    /**
     * Resets the matching entry to "" rather than removing it. The loop stops at the first match
     * in map iteration order, so one widget entry is cleared per call.
     */
    public static void clearRefreshing(String addressId) {
        for (Integer appWidgetId : widgetAddressIds.keySet()) {
            String value = widgetAddressIds.get(appWidgetId);
            if (value.equals(addressId)) {
                widgetAddressIds.put(appWidgetId, "");
                break;
            }
        }
    }

    public static void putWidgetAddressId(int appWidgetId, String address) {
        widgetAddressIds.put(appWidgetId, address);
    }

    /**
     * Stored shape: {"<widgetId>": {"address_id": ..., "address_position": ...}}. The whole object
     * is read, one key is replaced, and the object is written back, so other widgets' entries are
     * kept. If any step throws, the stored string stays as it was.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int widgetPosition) {
        try {
            String widgetAddressJSON = SharedPreference.getString(context, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_APP_IDS", "");
            // An unset preference comes back as the default "", which is replaced with an empty
            // object so that parsing still succeeds.
            if (widgetAddressJSON.isEmpty()) {
                widgetAddressJSON = "{}";
            }
            JSONObject widgetAddressJSONObj = new JSONObject(widgetAddressJSON);

            JSONObject widgetObj = new JSONObject();
            widgetObj.put("address_id", addressId);
            widgetObj.put("address_position", widgetPosition);


            widgetAddressJSONObj.put(String.valueOf(appWidgetId), widgetObj);

           SharedPreference.setString(context, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_APP_IDS", widgetAddressJSONObj.toString());
        } catch (Exception e) {
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        String addressId = "";
        try {
            String widgetAddressJSON = SharedPreference.getString(context, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_APP_IDS", "");
            if (widgetAddressJSON.isEmpty()) {
                widgetAddressJSON = "{}";
            }
            JSONObject widgetAddressJSONObj = new JSONObject(widgetAddressJSON);

            // Throws when this widget has no entry; the catch then leaves the result as "".
            JSONObject widgetObj = widgetAddressJSONObj.getJSONObject(String.valueOf(appWidgetId));
            addressId = widgetObj.getString("address_id");

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressId;
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        // -1 means the widget has no stored entry or the entry could not be read;
        // WidgetNavigator.selectAddressAt clamps it to 0.
        int addressPosition = -1;
        try {
            String widgetAddressJSON = SharedPreference.getString(context, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_APP_IDS", "");
            if (widgetAddressJSON.isEmpty()) {
                widgetAddressJSON = "{}";
            }
            JSONObject widgetAddressJSONObj = new JSONObject(widgetAddressJSON);

            JSONObject widgetObj = widgetAddressJSONObj.getJSONObject(String.valueOf(appWidgetId));
            addressPosition = widgetObj.getInt("address_position");

        } catch (Exception e) {

        }
        return addressPosition;
    }

    public static void setLargeResolution(Context context, boolean isLargeResolution) {
        SharedPreference.setBoolean(context, "com.mivino.accuweather.accurate.weather.forecastLARGE_RESOLUTION", isLargeResolution);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.mivino.accuweather.accurate.weather.forecastLARGE_RESOLUTION", false);
    }

    /**
     * At the start of the process: the widget clocks follow the minute from now on.
     */
    public static void load(Context context) {
        registerClockReceiver(context);
    }

    /**
     * Redraws every placed widget from the stored weather; stale or missing data starts a refresh.
     */
    public static void sync(Context context) {
        WeatherUtils.refreshWidgetViews(context);
    }

    /**
     * Each call registers a new ClockReceiver and overwrites the field. ACTION_TIME_TICK fires
     * once a minute and reaches only receivers registered in code, not ones declared in the
     * manifest.
     */
    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(clockReceiver = new ClockReceiver(), intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the most recently registered instance. Exceptions, such as the receiver not
     * being registered, are printed and swallowed.
     */
    public static void unregisterClockReceiver(Context context) {
        try {
            context.unregisterReceiver(clockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
