/*
 * Reuses the current-weather fields for each hour and adds ozone, which stays 0 when absent.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

/**
 * One hour of the "hourly" block: the same data point as "currently", plus ozone (Dobson units).
 */
public class DataHour extends Currently {
    private double ozone;

    public DataHour() {
    }

    public double getOzone() {
        return ozone;
    }
}
