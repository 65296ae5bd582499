/*
 * Adds one entry point: onSettingsChanged sends Setting.TEMPERATURE, giving every registered
 * SettingsListener its three temperature callbacks in order.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers.hourlist;

import com.mivino.accuweather.accurate.weather.forecast.weather.SettingsRegistry;

/**
 * WeatherConstants.hourFragmentState: told by the unit settings after the temperature unit is saved.
 */
public class HourListPresenter extends SettingsRegistry {

    public void onSettingsChanged() {
        notifySetting(Setting.TEMPERATURE);
    }
}
