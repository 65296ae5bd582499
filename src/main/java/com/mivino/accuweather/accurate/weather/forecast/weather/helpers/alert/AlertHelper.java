package com.mivino.accuweather.accurate.weather.forecast.weather.helpers.alert;

import com.mivino.accuweather.accurate.weather.forecast.weather.SettingsRegistry;

/**
 * WeatherConstants.alertFragmentState: the same list of screens; no setting notifies through it.
 */
public class AlertHelper extends SettingsRegistry {
}
