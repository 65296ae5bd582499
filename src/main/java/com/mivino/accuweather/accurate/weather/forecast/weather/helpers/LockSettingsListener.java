/*
 * One method carrying the new on/off state and a string naming the control the change came from.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers;

/**
 * The lock screen was switched on or off; source is "LOCK_HOME" (home screen button) or
 * "LOCK_SETTINGS" (drawer toggle). MainActivity and the drawer tell each other.
 */
public interface LockSettingsListener {
    void onLockSettingsChanged(boolean isEnabled, String source);
}
