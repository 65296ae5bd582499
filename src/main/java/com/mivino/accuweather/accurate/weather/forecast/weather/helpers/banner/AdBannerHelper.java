/*
 * Adds one entry point to the shared registry: onSettingsChanged sends Setting.WIND, giving every
 * registered SettingsListener refreshWind and onDisplaySettingsChanged.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers.banner;

import com.mivino.accuweather.accurate.weather.forecast.weather.SettingsRegistry;

/**
 * WeatherConstants.weekFragmentState: told by the unit settings after the wind speed unit is saved.
 */
public class AdBannerHelper extends SettingsRegistry {

    public void onSettingsChanged() {
        notifySetting(Setting.WIND);
    }
}
