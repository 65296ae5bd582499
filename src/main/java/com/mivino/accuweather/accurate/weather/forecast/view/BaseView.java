/*
 * Marker interface tying base activities and layouts into the MVP view type.
 */
package com.mivino.accuweather.accurate.weather.forecast.view;

public interface BaseView extends MvpView {
}
