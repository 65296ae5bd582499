package com.mivino.accuweather.accurate.weather.forecast.view;

/**
 * Base interface for layout which uses any activity
 */
public interface LayoutView extends BaseView {
}
