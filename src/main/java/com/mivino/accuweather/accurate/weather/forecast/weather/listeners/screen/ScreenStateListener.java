/*
 * Lifecycle hooks a screen must implement (start, resume, pause, stop), plus optional display-on,
 * display-off and clock-redraw hooks that do nothing unless overridden.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.listeners.screen;

/**
 * A screen's life: started, resumed, paused, stopped (a Fragment has these already), the display
 * turned on or off, and its clock redrawn.
 */
public interface ScreenStateListener {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    default void onScreenOn() {
    }

    default void onScreenOff() {
    }

    /** Redraws the shown clock: on the time-format change and on the minute tick (SettingsRegistry). */
    default void updateTime() {
    }
}
