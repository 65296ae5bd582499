/*
 * Lists app events; the only one signals a change in weather-news status.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

public enum Event {
  WEATHER_NEWS_STATUS_CHANGED
}
