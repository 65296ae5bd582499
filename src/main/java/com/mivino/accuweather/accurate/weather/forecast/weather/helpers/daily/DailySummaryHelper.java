/*
 * Adds one entry point to the shared registry: onSettingsChanged sends Setting.PRESSURE, giving
 * every registered SettingsListener refreshPressureText and onDisplaySettingsChanged.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers.daily;

import com.mivino.accuweather.accurate.weather.forecast.weather.SettingsRegistry;

/**
 * WeatherConstants.dailyFragmentState: told by the unit settings after the pressure unit is saved.
 */
public class DailySummaryHelper extends SettingsRegistry {

    public void onSettingsChanged() {
        notifySetting(Setting.PRESSURE);
    }
}
