/*
 * Holds a minimum and maximum temperature pair as ints, set by the constructor.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int min, int max) {
        this.minTemperature = min;
        this.maxTemperature = max;
    }
}
