/*
 * Holds the fields shared by every forecast point and is the base that Currently, DataHour and
 * DataDay extend, so one Gson read fills both these fields and the subclass fields. Nothing is
 * validated: fields the answer lacks keep Java defaults, 0 for numbers and null for text.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

import java.io.Serializable;

/**
 * What every data point of the forecast has ("currently", each hour, each day). Units: time in
 * seconds, temperatures in °F, wind in mph, precipIntensity in inches per hour, pressure in hPa,
 * humidity and cloudCover as fractions, windBearing in degrees. Numbers stay 0 until read, so an
 * empty instance can be shown.
 */
public class DataPoint implements Serializable {
    private long time;
    private String summary;
    private String icon;
    /**
     * 0 means either no precipitation or no value at all; the two cannot be told apart.
     */
    private double precipIntensity;
    /**
     * A fraction (0 to 1) kept as text; null when the answer has none.
     */
    private String precipProbability;
    private String precipType;
    private double dewPoint;
    /**
     * A fraction, so 0.65 means 65%; cloudCover reads the same way.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }
}
