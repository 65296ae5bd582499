package com.mivino.accuweather.accurate.weather.forecast.weather.listeners.location;

/**
 * A screen that shows the weather of a place.
 */
public interface LocationChangeListener {
}
