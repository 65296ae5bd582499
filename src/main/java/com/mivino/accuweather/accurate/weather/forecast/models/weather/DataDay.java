/*
 * Adds the day-only values to the shared data point. Gson fills the fields directly, so nothing
 * here computes or checks them. Callers multiply the second-based times by 1000 to get Java
 * milliseconds.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

/**
 * One day of the "daily" block, in the units of DataPoint. sunriseTime and sunsetTime are in
 * seconds; moonPhase is the lunation fraction (0 new, 0.5 full) kept as text; ozone in Dobson
 * units.
 */
public class DataDay extends DataPoint {
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Being text, a missing phase reads as null rather than as 0.
     */
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double ozone;

    public DataDay() {
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getOzone() {
        return ozone;
    }
}
