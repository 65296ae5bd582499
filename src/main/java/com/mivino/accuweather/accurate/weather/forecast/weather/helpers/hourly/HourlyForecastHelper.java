/*
 * Adds one entry point: onSettingsChanged sends Setting.PRECIPITATION, giving every
 * SettingsListener refreshPrecipitationText, then onDisplaySettingsChanged.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers.hourly;

import com.mivino.accuweather.accurate.weather.forecast.weather.SettingsRegistry;

/**
 * WeatherConstants.summaryFragmentState: told by the unit settings after the precipitation unit is saved.
 */
public class HourlyForecastHelper extends SettingsRegistry {

    public void onSettingsChanged() {
        notifySetting(Setting.PRECIPITATION);
    }
}
