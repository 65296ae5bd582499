/*
 * A plain data holder with public fields and no behaviour; the list factories fill it in and read
 * it back directly.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.hourly;

/**
 * One row of a widget list: an hour (HourlyViewsFactory) or a day (TransparentDailyViewsFactory).
 * Time is in milliseconds; temperatures are in Fahrenheit as downloaded.
 */
public class HourlyItem {
    public String icon;
    public long time;
    public double temperature;
    public double temperatureValue;
    public double temperatureMin;
    public double temperatureMax;
}
