/*
 * Keeps one static, insertion-ordered set of registered objects that every subclass and instance
 * shares, and turns a Setting into callbacks. notifySetting(Setting) walks a snapshot of that set
 * and gives each SettingsListener the calls for that setting, always in the same order. Each
 * ScreenStateListener also gets updateTime for TIME_FORMAT and MINUTE_TICK. An object that
 * implements both interfaces gets both kinds of call. An object that implements neither stays
 * registered but is skipped on every notification.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather;

import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.screen.ScreenStateListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.settings.SettingsListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The one list of open screens that a settings change redraws. WeatherConstants' registrars and its
 * *FragmentState presenters are this list under the names their callers use: registering with any
 * of them registers with all, and each notification reaches every registered screen, which gets the
 * callbacks of that setting:
 * <ul>
 * <li>temperature unit: onTemperatureUnitChanged, refreshTemperatureViews, onTemperatureSettingChanged</li>
 * <li>time format: onTimeFormatChanged, refreshSunTimes, onTimeFormatSettingChanged, updateTime</li>
 * <li>date format: refreshDate</li>
 * <li>wind, pressure, precipitation unit: refreshWind, refreshPressureText, refreshPrecipitationText,
 * each with onDisplaySettingsChanged</li>
 * <li>hide background: refreshBackground</li>
 * <li>minute tick: updateTimeText, updateTime</li>
 * </ul>
 * The screens register when created and unregister when destroyed; all calls come on the main thread.
 */
public class SettingsRegistry {

    /**
     * Each constant selects one case of the private switch. A constant with no case there reaches
     * no SettingsListener.
     */
    public enum Setting {
        TEMPERATURE, TIME_FORMAT, DATE_FORMAT, WIND, PRESSURE, PRECIPITATION, BACKGROUND, MINUTE_TICK
    }

    /**
     * Static, so all subclass instances share one list. LinkedHashSet keeps notifications in
     * registration order and ignores a second add of an equal object, so a screen registered twice
     * still gets one set of callbacks and one unregister removes it.
     */
    private static final Set<Object> listeners = new LinkedHashSet<>();

    public static void register(Object listener) {
        listeners.add(listener);
    }

    public static void unregister(Object listener) {
        listeners.remove(listener);
    }

    public static void notifySetting(Setting setting) {
        // A copy, so a screen may register or unregister while it redraws.
        for (Object listener : new ArrayList<>(listeners)) {
            // Both checks run for every entry. An object implementing both interfaces therefore
            // gets its SettingsListener calls first and updateTime after them.
            if (listener instanceof SettingsListener) {
                notifySetting(setting, (SettingsListener) listener);
            }
            if (listener instanceof ScreenStateListener
                    && (setting == Setting.TIME_FORMAT || setting == Setting.MINUTE_TICK)) {
                ((ScreenStateListener) listener).updateTime();
            }
        }
    }

    private static void notifySetting(Setting setting, SettingsListener listener) {
        // There is no default case. MINUTE_TICK, for example, gets only updateTimeText here; its
        // updateTime comes from the ScreenStateListener branch of the public notifySetting.
        switch (setting) {
            case TEMPERATURE:
                listener.onTemperatureUnitChanged();
                listener.refreshTemperatureViews();
                listener.onTemperatureSettingChanged();
                break;
            case TIME_FORMAT:
                listener.onTimeFormatChanged();
                listener.refreshSunTimes();
                listener.onTimeFormatSettingChanged();
                break;
            case DATE_FORMAT:
                listener.refreshDate();
                break;
            case WIND:
                listener.refreshWind();
                listener.onDisplaySettingsChanged();
                break;
            case PRESSURE:
                listener.refreshPressureText();
                listener.onDisplaySettingsChanged();
                break;
            case PRECIPITATION:
                listener.refreshPrecipitationText();
                listener.onDisplaySettingsChanged();
                break;
            case BACKGROUND:
                listener.refreshBackground();
                break;
            case MINUTE_TICK:
                listener.updateTimeText();
                break;
        }
    }
}
