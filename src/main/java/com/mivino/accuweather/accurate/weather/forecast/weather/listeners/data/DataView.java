package com.mivino.accuweather.accurate.weather.forecast.weather.listeners.data;

/**
 * A screen or page that shows weather data (fragments, activities, the lock screen's pages).
 */
public interface DataView {
}
