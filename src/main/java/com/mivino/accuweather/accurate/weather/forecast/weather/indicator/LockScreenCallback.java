package com.mivino.accuweather.accurate.weather.forecast.weather.indicator;

/**
 * What the lock screen's pages report to the lock screen.
 */
public interface LockScreenCallback {

    /** The unlock bar reached its end, or the settings dialog switched the lock screen off. */
    void onUnlocked();

    /** The hourly list is being touched, so its horizontal scroll must not turn the page. */
    void onListTouched();

    /** The unlock bar is being touched, so its drag must not start the swipe that dismisses the screen. */
    void onUnlockBarTouched();
}
