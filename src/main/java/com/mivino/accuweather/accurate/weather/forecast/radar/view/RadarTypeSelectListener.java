/*
 * Callback through which a radar type row reports the type the user tapped.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar.view;

import com.mivino.accuweather.accurate.weather.forecast.models.radar.RadarType;

public interface RadarTypeSelectListener {
  void onRadarTypeSelected(RadarType radarType);
}
