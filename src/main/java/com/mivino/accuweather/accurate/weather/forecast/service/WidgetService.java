/*
 * Refreshes home-screen widget weather for the address named in an enqueued work intent.
 * onHandleWork looks up the address from ADDRESS_ID and posts refreshWeather to the handler.
 * refreshWeather redraws from cached data under thirty minutes old, starts a location lookup for a
 * current-location address without geometry, or asks a WeatherLoader for new data. Replies arrive
 * in onSuccess and onError, which save the weather, clear the address's refreshing entry in
 * WidgetPreferenceStore and redraw all widgets. An IP location reply builds a current-location
 * address, saves it, and feeds it back into refreshWeather.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.LocationFinder;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.utils.LocationSettingsChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Geometry;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Location;
import com.mivino.accuweather.accurate.weather.forecast.models.LocationNetwork;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.google.gson.JsonObject;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends JobIntentService implements DataListener {

    private WeatherLoader weatherFetcher;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the service, so posted
     * tasks leave the job's worker thread.
     */
    private Handler handler = new Handler();
    private LocationFinder locationHelper;
    /**
     * Set in onCreate; refreshWeather and the callbacks read it, so they rely on onCreate having
     * run.
     */
    private Context context;

    public static void startWidgetService(Context context, Intent workIntent) {
        // JobIntentService needs every enqueue for this class to use the same job id, here 114.
        enqueueWork(context, WidgetService.class, 114, workIntent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Work without extras ends at once with nothing redrawn.
        if (intent == null || intent.getExtras() == null)
            return;

        try {
            Bundle bundle = intent.getExtras();
            // Only intents carrying this key start a refresh; any other work item is dropped.
            if (bundle.containsKey("com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH")) {
                String addressId = bundle.getString("ADDRESS_ID");
                if (addressId != null) {
                    // The lookup runs on the worker thread; only the refresh itself is posted.
                    Address currentAddress = ApplicationModules.getAddressByName(this, addressId);
                    // Posted to the handler so the refresh runs on the thread that created it.
                    // Each task keeps its own address: the next intent may come before it runs.
                    handler.post(() -> {
                        refreshWeather(currentAddress);
                    });
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and the work item ends normally.
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        this.locationHelper = new LocationFinder(this);
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }

    private void updateWidgetViews(String addressId) {
        try {
            // The address's refreshing entry is cleared before the redraw, so the redraw reads the
            // cleared state.
            WidgetPreferenceStore.clearRefreshing(addressId);
            WeatherUtils.refreshWidgetViews(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWeather(Address address) {
        // Without a network or an address, the else branch only redraws the widgets.
        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());

            // With no widget placed, no request is made; the widgets are only redrawn.
            if (!WeatherUtils.isWidgetEnabled(context)) {
                updateWidgetViews(ApplicationModules.getAddressId(address));
                return;
            }

            // A current-location address without coordinates starts location detection instead of
            // a weather request; a later pass refreshes it once it has geometry.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                locationHelper.requestLocation(context);
                if (LocationSettingsChecker.getInstance().isLocationEnabled(context)) {
                    Intent intent = new Intent(context, LocationService.class);
                    context.startService(intent);
                }
                return;
            }

            double currentLatitude = address.getGeometry().getLocation().getLat();
            double currentLongitude = address.getGeometry().getLocation().getLng();

            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            // A coordinate of exactly 0.0 on either axis counts as unset, and the method returns
            // without a request or a redraw.
            if (currentLatitude == 0.0 || currentLongitude == 0.0) return;
            // A loader per request, so that its reply hands back the address id it was sent for.
            weatherFetcher = new WeatherLoader(this);
            if (weatherEntity != null) {
                long age = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                // 1800000 ms; data fetched twenty minutes ago gives age 1200000, below it, so the
                // cached copy is redrawn after three seconds instead of refetched.
                long thirtyMinutes = 30 * 60 * 1000;
                if (age < thirtyMinutes) {
                    handler.postDelayed(() -> {
                        updateWidgetViews(ApplicationModules.getAddressId(address));
                    }, 3000);
                } else {
                    // The location key is the address id, which onSuccess and onError hand back.
                    weatherFetcher.setLocationKey(ApplicationModules.getAddressId(address));
                    weatherFetcher.fetchWeatherDataIfStale(currentLatitude, currentLongitude, 0);
                }
            } else {
                // With nothing cached, a request is always made.
                weatherFetcher.setLocationKey(ApplicationModules.getAddressId(address));
                weatherFetcher.fetchWeatherDataIfStale(currentLatitude, currentLongitude, 0);
            }
        } else {
            updateWidgetViews(ApplicationModules.getAddressId(address));
        }
    }

    @Override
    public void onSuccess(RequestType queryType, String results, String addressId) {
        if (queryType.equals(RequestType.WEATHER_REQUEST)) {
            WeatherEntity weather = WeatherUtils.parseWeatherEntity(results);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                // Saved under the address id the loader handed back, which is the location key set
                // in refreshWeather.
                ApplicationModules.getInstants().saveWeatherData(context, addressId, weather);
                /*After get data - refresh when data success*/
                WidgetPreferenceStore.clearRefreshing(addressId);
                // The redraw waits one second after the save.
                handler.postDelayed(() -> {
                    WeatherUtils.refreshWidgetViews(context);
                }, 1000);
                // Drops the id that onError added when a fetch failed with nothing cached.
                if (WidgetPreferenceStore.pendingAddressIds.contains(addressId))
                    WidgetPreferenceStore.pendingAddressIds.remove(addressId);
            }
        } else if (queryType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // A null result makes the address building below throw, which the catch turns into a
            // redraw without saving.
            LocationNetwork currentlocation = parseLocationNetwork(results);
            Address addressDefault = new Address();
            addressDefault.isCurrentAddress = true;
            try {
                // A null result from parseLocationNetwork throws here. The catch then leaves the
                // address with placeholder text, no geometry and nothing saved, and ends the
                // refresh: refreshing an address without geometry would detect the location again.
                String addressString = currentlocation.getCity() + "," + currentlocation.getCountry();
                addressDefault.setFormatted_address(addressString);
                addressDefault.setGeometry(new Geometry(new Location(currentlocation.getLatitude(), currentlocation.getLongitude())));
                // Saved before the refresh so the widgets and later runs find the detected
                // address.
                PreferenceHelper.saveObjectSPR(addressDefault, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception ex) {
                addressDefault.setFormatted_address(context.getString(R.string.txt_advertisement));
                updateWidgetViews(ApplicationModules.getAddressId(addressDefault));
                return;
            }
            // Widgets are redrawn with the new address first; refreshWeather then fetches its
            // weather, now that it has geometry.
            WeatherUtils.refreshWidgetViews(context);
            refreshWeather(addressDefault);
        }
    }

    /**
     * Parses the reply into a JsonObject and then maps it onto LocationNetwork; any exception in
     * either step returns null.
     */
    private LocationNetwork parseLocationNetwork(String jsonString) {
        LocationNetwork locationNetwork = null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonObject jsonResponse = gson.fromJson(jsonString, JsonObject.class);
            locationNetwork = gson.fromJson(jsonResponse, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return locationNetwork;
    }

    @Override
    public void onError(RequestType queryType, int errorCode, String errorMessage) {
        if (queryType.equals(RequestType.WEATHER_REQUEST)) {
            // errorMessage is used as the address id; it is marked pending only when no weather is
            // cached for it, and a later success removes the mark.
            if (ApplicationModules.getInstants().getWeatherData(context, errorMessage) == null) {
                WidgetPreferenceStore.pendingAddressIds.add(errorMessage);
            }
            // Widgets are redrawn on every weather error, showing cached data where there is any.
            updateWidgetViews(errorMessage);
        }
    }

}
