/*
 * Holds the fixed list of date patterns the unit settings offer. Each entry is a SimpleDateFormat
 * pattern, and WeatherUtils.getDatePattern reads it back from "DATE_FORMAT" as it is.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

/**
 * The date patterns offered in the unit settings, besides the system format. A chosen pattern is
 * stored as it is under "DATE_FORMAT".
 */
public final class DateFormats {

    public static String[] formats = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "dd MMM yyyy",
            "MMM dd, yyyy"
    };

    private DateFormats() {
    }
}
