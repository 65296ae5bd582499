package com.mivino.accuweather.accurate.weather.forecast.view;

/**
 * Base interface for View in MVP (Model - View - Presenter).
 */
public interface MvpView {
}
