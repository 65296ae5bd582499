/*
 * Callback for the user's choice of radar type, implemented by RadarActivity.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar;

import com.mivino.accuweather.accurate.weather.forecast.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
