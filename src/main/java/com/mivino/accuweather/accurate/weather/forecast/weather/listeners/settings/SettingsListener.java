package com.mivino.accuweather.accurate.weather.forecast.weather.listeners.settings;

/**
 * The redraws a fragment does when a setting changes. SettingsRegistry calls them for each setting:
 * each fragment overrides the ones it draws (the lists the on*Changed ones, HomeFragment the
 * refresh* ones and updateTimeText, the drawer the on*SettingChanged ones); the rest do nothing.
 */
public interface SettingsListener {

    /** Temperature unit (°C/°F). */
    void onTemperatureUnitChanged();

    /** 12/24-hour time. */
    void onTimeFormatChanged();

    /** Wind, pressure or precipitation unit. */
    void onDisplaySettingsChanged();

    /** Temperature unit. */
    default void refreshTemperatureViews() {
    }

    /** Temperature unit: the drawer's °F toggle follows it. */
    default void onTemperatureSettingChanged() {
    }

    /** 12/24-hour time. */
    default void refreshSunTimes() {
    }

    /** 12/24-hour time: the drawer's 12-hour toggle follows it. */
    default void onTimeFormatSettingChanged() {
    }

    /** Date format. */
    default void refreshDate() {
    }

    /** Wind speed unit. */
    default void refreshWind() {
    }

    /** Pressure unit. */
    default void refreshPressureText() {
    }

    /** Precipitation unit. */
    default void refreshPrecipitationText() {
    }

    /** Hide-background setting. */
    default void refreshBackground() {
    }

    /** The minute tick: the shown time. */
    default void updateTimeText() {
    }
}
