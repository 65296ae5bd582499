/*
 * Maps a Dark Sky icon name to a full-screen background drawable with a switch on the string. A
 * null name is turned into the empty string first, because a switch on a null String throws. Any
 * name that matches no case falls to the partly cloudy day picture. The list of names is the same
 * as in WeatherUtils.getWeatherIconRes.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import com.mivino.accuweather.accurate.weather.forecast.R;

/**
 * Background pictures for the weather of a Dark Sky icon name.
 */
public final class WeatherIconUtils {

    private WeatherIconUtils() {
    }

    /**
     * Unknown or empty names give the partly cloudy day background.
     */
    public static int getBackgroundResource(String icon) {
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.bg_weather_clear_day;
            case "clear-night":
                return R.drawable.bg_weather_clear_night;
            case "rain":
                return R.drawable.bg_weather_rain;
            case "snow":
                return R.drawable.bg_weather_snow;
            case "sleet":
                return R.drawable.bg_weather_sleet;
            case "wind":
                return R.drawable.bg_weather_wind;
            case "fog":
                return R.drawable.bg_weather_fog;
            case "cloudy":
                return R.drawable.bg_weather_cloudy;
            case "partly-cloudy-night":
                return R.drawable.bg_weather_partly_cloudy_night;
            // "partly-cloudy-day" has no case of its own and ends here as well.
            default:
                return R.drawable.bg_weather_partly_cloudy_day;
        }
    }
}
