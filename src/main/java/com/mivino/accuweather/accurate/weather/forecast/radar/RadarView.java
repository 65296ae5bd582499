/*
 * Callbacks that RadarPresenter makes on its view: unit settings, the resolved address and the
 * page to load, plus radar type choices through RadarTypeListener.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar;

import com.mivino.accuweather.accurate.weather.forecast.view.MvpView;
import com.mivino.accuweather.accurate.weather.forecast.models.AppSettings;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

public interface RadarView extends MvpView, RadarTypeListener {
    void showAppSettings(AppSettings settings);
    void showAddress(Address address);
    void showRadarUrl(String url);
}
