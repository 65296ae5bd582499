/*
 * Adds the measured and the felt temperature to the shared point fields; both are in °F and stay 0
 * when absent.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

/**
 * The forecast's "currently" data point: the weather now, in the units of DataPoint.
 */
public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public Currently() {
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
