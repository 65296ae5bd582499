/*
 * Loads current and hourly weather for a coordinate through the proxy forecast URLs and reports
 * the results through a DataListener. fetchWeatherData and fetchWeatherDataIfStale first reject
 * calls made within 15 or 30 minutes of the last update, then share requestWeather.
 * fetchWeatherDataHourly runs its own parallel request. Each kind keeps a busy flag, a request tag
 * built from its RequestType and a lazily created Handler whose ten-second task cancels the tagged
 * request if the flag is still set. Skips, busy rejections, bad responses and timeouts all reach
 * onError with code -101.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import android.os.Handler;
import android.util.Log;

import com.mivino.accuweather.accurate.weather.forecast.BaseApplication;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

public class WeatherLoader {

    /**
     * The two-argument constructor replaces this value. It also forms part of the request tag and
     * is passed to every current-weather callback.
     */
    private RequestType weatherType = RequestType.WEATHER_REQUEST;
    /**
     * Never changed, so the hourly tag and callbacks always use this type.
     */
    private RequestType hourlyType = RequestType.WEATHER_REQUEST_HOURLY;
    /**
     * Busy flag for current weather. It is set before sending and cleared on response or timeout,
     * and it is read by the response callback and by weatherTimeoutTask.
     */
    private boolean weatherLoading = false;
    private boolean hourlyLoading = false;
    private DataListener listener;
    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;
    /**
     * Passed back as the key in current-weather callbacks, including in onError's message slot; it
     * stays empty until setLocationKey is called.
     */
    private String locationKey = "";

    public WeatherLoader(DataListener dataListener) {
        listener = dataListener;
    }

    public WeatherLoader(RequestType type, DataListener dataListener) {
        listener = dataListener;
        weatherType = type;
    }

    public void setLocationKey(String location) {
        locationKey = location;
    }

    /**
     * Lets a caller set or clear the busy flag directly. While it is true, requestWeather rejects
     * every call.
     */
    public void setWeatherLoading(boolean b) {
        this.weatherLoading = b;
    }

    public void fetchWeatherData(final double lat, final double lng, final long lastUpdatedTimeMillis) {
        DebugLog.loge("getWeatherData");
        // Example: a last update 10 minutes ago gives 600000 < 900000 (15 minutes), so no request
        // is sent and onError reports -101. A value of 0 or less always fetches.
        if ((lastUpdatedTimeMillis > 0) && (System.currentTimeMillis() - lastUpdatedTimeMillis < 900000L)) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: " +
                    "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") +
                    "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdatedTimeMillis, "HH:mm:ss"));

            if (listener != null) {
                listener.onError(weatherType, -101, locationKey);
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    public void fetchWeatherDataIfStale(final double lat, final double lng, final long lastUpdatedTimeMillis) {
        // Same rule with a 30-minute window (1800000 ms). An update 20 minutes old (1200000 ms) is
        // still skipped here but would be fetched by fetchWeatherData.
        if ((lastUpdatedTimeMillis > 0) && (System.currentTimeMillis() - lastUpdatedTimeMillis < 1800000L)) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " +
                    "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") +
                    "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdatedTimeMillis, "HH:mm:ss"));

            if (listener != null) {
                listener.onError(weatherType, -101, locationKey);
            }
        } else {
            requestWeather(lat, lng);
        }
    }

    private void requestWeather(double lat, double lng) {
        // A request already in flight makes this call fail at once instead of sending a second
        // one.
        if (weatherLoading) {
            if (listener != null) {
                listener.onError(weatherType, -101, locationKey);
            }
            return;
        }
        weatherLoading = true;
        // The tag includes the type, so the timeout task cancels only this kind's request, and
        // loaders with different types do not cancel each other.
        String tag = "GET_WEATHER_DATA" + weatherType.toString();
        new NetworkClient().sendRequest(UrlBuilder.buildForecastUrl(lat, lng), tag, true, new ResponseCallback() {
            @Override
            public void onResponse(boolean ok, Object data) {
                weatherLoading = false;
                if (ok) {
                    String respond = String.valueOf(data);
                    // Accepted only when the text contains both "timezone" and "hourly"; otherwise
                    // the code falls through to onError.
                    if (respond != null && !respond.isEmpty() && respond.contains("timezone") && respond.contains("hourly")) {
                        if (listener != null) {
                            listener.onSuccess(weatherType, respond, locationKey);
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(weatherType, -101, locationKey);
                }
            }
        });
        // Created on first use, so it binds to the Looper of the thread that makes the first
        // request.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        // Re-arms a single ten-second timeout. The response callback does not remove it, so the
        // task checks weatherLoading to stay silent after a response.
        timeoutHandler.removeCallbacks(weatherTimeoutTask);
        timeoutHandler.postDelayed(weatherTimeoutTask, 10000L);
    }

    public void fetchWeatherDataHourly(final double lat, final double lng, final long timeSeconds) {
        // A pending hourly request makes this call fail at once with an empty key.
        if (hourlyLoading) {
            if (listener != null) {
                listener.onError(hourlyType, -101, "");
            }
            return;
        }
        hourlyLoading = true;
        String tag = "GET_WEATHER_DATA" + hourlyType.toString();
        new NetworkClient().sendRequest(UrlBuilder.buildHistoricalForecastUrl(lat, lng, timeSeconds), tag, true, new ResponseCallback() {
            @Override
            public void onResponse(boolean ok, Object data) {
                hourlyLoading = false;
                if (ok) {
                    String respond = String.valueOf(data);
                    if (respond != null && !respond.isEmpty() && respond.contains("timezone") && respond.contains("hourly")) {
                        if (listener != null) {
                            // Passes the requested time as the key so the listener can match the
                            // data to the time it asked for; failures send an empty key.
                            listener.onSuccess(hourlyType, respond, String.valueOf(timeSeconds));
                        }
                        return;
                    }
                }
                if (listener != null) {
                    listener.onError(hourlyType, -101, "");
                }
            }
        });
        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        // Like the current-weather timeout, this task is never removed on response and relies on
        // hourlyLoading being cleared.
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutTask, 10000L);
    }

    // Cancels the weather request if it is still running after the timeout
    Runnable weatherTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Acts only if no response has cleared the flag within ten seconds.
            if (weatherLoading) {
                DebugLog.loge("Cancel get weather data");
                weatherLoading = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + weatherType.toString());
                if (listener != null) {
                    listener.onError(weatherType, -101, locationKey);
                }
            }
        }
    };

    // Cancels the hourly weather request if it is still running after the timeout
    Runnable hourlyTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Acts only while the hourly request is still pending, then cancels it by its tag.
            if (hourlyLoading) {
                DebugLog.loge("Cancel get weather data hourly");
                hourlyLoading = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyType.toString());
                if (listener != null) {
                    listener.onError(hourlyType, -101, "");
                }
            }
        }
    };

}
