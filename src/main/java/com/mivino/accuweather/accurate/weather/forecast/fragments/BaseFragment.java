package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.activities.ActivityContext;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.data.DataView;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.loading.LoadingView;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.location.LocationChangeListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.screen.ScreenStateListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.settings.SettingsListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.update.WeatherUpdateListener;

/**
 * Base fragment that implements the request and weather listener callbacks
 * with empty default implementations.
 */
public class BaseFragment extends android.support.v4.app.Fragment
        implements Response.ErrorListener, DataListener,
        WeatherUpdateListener,
        LoadingView,
        SettingsListener,
        LocationChangeListener,
        DataView, ScreenStateListener {

    /** Reference to the host activity */
    public MainActivity mainActivity = MainActivity.getInstance();
    /**
     * Created in onCreate(Bundle), so it is null until that runs, and it is replaced each time that
     * method is called.
     */
    private WeatherLoader weatherHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Initializes the weather request helper and registers event listeners.
     * @param savedInstanceState Bundle containing the fragment's previous state, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built before the listeners are registered, so it already exists when any
        // registered callback can arrive.
        weatherHelper = new WeatherLoader(this);
        // Register various listeners
        WeatherConstants.ActivityLifecycleRegistrar.register(this);
        WeatherConstants.ActivityEventRegistrar.register(this);
        WeatherConstants.WidgetRefresher.register(this);
        WeatherConstants.NetworkRegistrar.register(this);
        WeatherConstants.WidgetSync.register(this);
        WeatherConstants.ScreenRegistrar.register(this);
    }

    /**
     * Unregisters event listeners.
     */
    @Override
    public void onDestroy() {
        // Unregister listeners when fragment is destroyed
        WeatherConstants.ActivityLifecycleRegistrar.unregister(this);
        WeatherConstants.ActivityEventRegistrar.unregister(this);
        WeatherConstants.WidgetRefresher.unregister(this);
        WeatherConstants.NetworkRegistrar.unregister(this);
        WeatherConstants.WidgetSync.unregister(this);
        WeatherConstants.ScreenRegistrar.unregister(this);
        super.onDestroy();
    }

    /**
     * Called when a weather data request is successful.
     * @param requestType The type of request that was successful
     * @param response The response data as a string
     * @param key Additional string passed with the response
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        // Base implementation does nothing
    }

    /**
     * Called when a request error occurs.
     * @param error The error that occurred
     */
    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // Base implementation does nothing
    }

    /**
     * Called when a weather data request fails.
     * @param requestType The type of request that failed
     * @param errorCode The error code
     * @param message The error message
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        // Base implementation does nothing
    }

    /**
     * Gets the context used by this fragment.
     * @return The context
     */
    @Override
    public Context getAppContext() {
        // Subclasses cast this result to AppCompatActivity to set up their toolbar, so it must be an instance of
        // that class whenever their views are created.
        return ActivityContext.getContext();
    }

    /**
     * These empty defaults let subclasses override only the events they handle. DailyListFragment
     * and HourlyListFragment rebuild their adapters on unit and time-format changes.
     */
    @Override
    public void onTemperatureUnitChanged() {
        // Base implementation does nothing
    }

    @Override
    public void onTimeFormatChanged() {
        // Base implementation does nothing
    }

    @Override
    public void onLoadingStarted() {
        // Base implementation does nothing
    }

    @Override
    public void onLoadingFinished() {
        // Base implementation does nothing
    }

    @Override
    public void onScreenOn() {
        // Base implementation does nothing
    }

    @Override
    public void onScreenOff() {
        // Base implementation does nothing
    }

    @Override
    public void onUpdateFailed() {
        // Base implementation does nothing
    }

    @Override
    public void onDisplaySettingsChanged() {
        // Base implementation does nothing
    }

    /**
     * Checks if the time should be displayed in 12-hour format.
     * @return true if 12-hour format is enabled, false otherwise
     */
    public boolean is12HourFormat() {
        // The setting is stored as a string. Boolean.parseBoolean returns true only for "true" in
        // any letter case, so a missing or other value means 12-hour format is off.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FORMAT_TIME_12H", getAppContext()));
    }

    /**
     * Checks if the background image should be hidden.
     * @return true if the background image should be hidden, false otherwise
     */
    public boolean isBackgroundImageHidden() {
        return PreferenceHelper.getBooleanSPR(
                "KEY_HIDE_BG_IMAGE", getAppContext());
    }

    /**
     * Checks if temperatures should be displayed in Fahrenheit.
     * @return true if Fahrenheit is selected, false for Celsius
     */
    public boolean isFahrenheit() {
        // As with the time format, a missing or non-"true" string value reads as Celsius.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey(
                "KEY_FAHRENHEIT_TEMPERATURE", getAppContext()));
    }

    /**
     * Displays a toast message to the user.
     * @param message The message to display
     */
    public void showToast(String message) {
        // This looks up the activity at call time instead of using the mainActivity field. The ""
        // + concatenation shows a null message as the text "null" rather than failing.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }

}
