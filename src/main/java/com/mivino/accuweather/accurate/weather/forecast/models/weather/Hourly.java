/*
 * Wraps the list of hours; Gson leaves it null when the answer has no hourly block.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

import java.util.ArrayList;

/**
 * The forecast's "hourly" block: one data point per hour.
 */
public class Hourly {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
