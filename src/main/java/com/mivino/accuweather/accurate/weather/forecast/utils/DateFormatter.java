/*
 * Formats instants at a fixed UTC offset. Every offset method ends in formatTime, which sets a
 * SimpleTimeZone of that offset on a new SimpleDateFormat in the device locale. The date methods
 * take their pattern from WeatherUtils.getDatePattern. The overload that takes a zone id goes to
 * WeatherUtils.formatDateTime instead of using an offset.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Dates and times of a place. The offset is the place's own distance from UTC in milliseconds,
 * as callers work it out from the forecast's offset in hours.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * The instant in the pattern, at the offset: an offset of +7 h shows 00:00 UTC as "07:00".
     */
    public static String formatTime(long millis, int offsetMs, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A fixed offset has no daylight-saving rules. Making a new format on each call keeps
        // SimpleDateFormat, which is not thread-safe, from being shared.
        format.setTimeZone(new SimpleTimeZone(offsetMs, "GMT"));
        return format.format(millis);
    }

    /**
     * The current time at the offset, in the pattern.
     */
    public static String formatTimeWithOffset(int offsetMs, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMs, pattern);
    }

    /**
     * The date at the offset, in the date format the user chose.
     */
    public static String formatDate(long millis, int offsetMs, Context context) {
        return formatTime(millis, offsetMs, WeatherUtils.getDatePattern(context));
    }

    /**
     * Today at the offset: the short weekday and the date in the user's format.
     */
    public static String formatDate(Context context, int offsetMs) {
        long now = System.currentTimeMillis();
        // Both parts use the same instant, so the weekday and the date cannot fall on different
        // days around midnight.
        return formatTime(now, offsetMs, "EEE") + " " + formatDate(now, offsetMs, context);
    }

    /**
     * The date in the named time zone, in the date format the user chose.
     */
    public static String formatDate(Context context, long millis, String timezoneId) {
        return WeatherUtils.formatDateTime(millis, timezoneId, WeatherUtils.getDatePattern(context));
    }
}
