/*
 * Two entry points to the shared registry. onSettingsChanged sends DATE_FORMAT, which gives each
 * SettingsListener refreshDate. onTimeFormatChanged sends TIME_FORMAT, which also gives each
 * ScreenStateListener updateTime.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers.daylist;

import com.mivino.accuweather.accurate.weather.forecast.weather.SettingsRegistry;

/**
 * WeatherConstants.dayFragmentState: told by the unit settings after the date format and the time
 * format are saved.
 */
public class DayListPresenter extends SettingsRegistry {

    /** The date format was saved. */
    public void onSettingsChanged() {
        notifySetting(Setting.DATE_FORMAT);
    }

    /** The 12/24-hour time format was saved. */
    public void onTimeFormatChanged() {
        notifySetting(Setting.TIME_FORMAT);
    }
}
