/*
 * Wraps the list of days; Gson leaves it null when the answer has no daily block.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

import java.util.ArrayList;

/**
 * The forecast's "daily" block: one data point per day, today first.
 */
public class Daily {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
