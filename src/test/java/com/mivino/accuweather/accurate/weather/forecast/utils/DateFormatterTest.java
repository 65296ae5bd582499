/*
 * Pins the default locale to US and the default zone to America/Chicago. It then checks that
 * DateFormatter and WeatherUtils format an instant using only the offset or zone id passed in.
 * setUp saves both JVM-wide defaults and tearDown restores them, since they would otherwise leak
 * into other tests. Offsets are in milliseconds and are built from HOUR.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;


import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * Times of a place are shown at the place's own offset from UTC, whatever the device's zone.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    /**
     * 2024-03-10 22:30:00 UTC.
     */
    private static final long INSTANT = 1710109800000L;
    /**
     * One hour in milliseconds. The offsets passed to formatTime are whole or fractional multiples
     * of it.
     */
    private static final int HOUR = 3600000;

    private Context context;
    private Locale locale;
    private TimeZone zone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        locale = Locale.getDefault();
        zone = TimeZone.getDefault();
        // The US locale keeps AM/PM and weekday text in English.
        Locale.setDefault(Locale.US);
        // The device zone must not matter.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    @Test
    public void timeIsFormattedAtThePlacesOffsetIn24Hours() {
        // 22:30 UTC plus 7 hours passes midnight and shows 05:30. Plus 5.5 hours (19,800,000 ms
        // after the int cast) gives 28:00, shown as 04:00. Minus 5 hours gives 17:30.
        assertEquals("22:30", DateFormatter.formatTime(INSTANT, 0, "HH:mm"));
        assertEquals("05:30", DateFormatter.formatTime(INSTANT, 7 * HOUR, "HH:mm"));
        assertEquals("04:00", DateFormatter.formatTime(INSTANT, (int) (5.5f * HOUR), "HH:mm"));
        assertEquals("17:30", DateFormatter.formatTime(INSTANT, -5 * HOUR, "HH:mm"));
    }

    @Test
    public void timePatternFollowsThe12HourSetting() {
        // With the setting unset, the pattern is 24-hour. The setting is stored as the string
        // "true" or "false".
        assertEquals("HH:mm", WeatherUtils.getTimePattern(context));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        assertEquals("hh:mm a", WeatherUtils.getTimePattern(context));
        assertEquals("05:30 AM", DateFormatter.formatTime(INSTANT, 7 * HOUR, WeatherUtils.getTimePattern(context)));
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", context);
        assertEquals("05:30", DateFormatter.formatTime(INSTANT, 7 * HOUR, WeatherUtils.getTimePattern(context)));
    }

    @Test
    public void dateIsTheDateAtThePlacesOffsetInTheChosenDateFormat() {
        SharedPreference.setString(context, "DATE_FORMAT", "dd/MM/yyyy");
        // The date follows the DATE_FORMAT preference. The same instant moves to the next day once
        // the offset carries it past midnight.
        assertEquals("10/03/2024", DateFormatter.formatDate(INSTANT, 0, context));
        // Past midnight east of UTC it is already the next day.
        assertEquals("11/03/2024", DateFormatter.formatDate(INSTANT, 7 * HOUR, context));

        SharedPreference.setString(context, "DATE_FORMAT", "yyyy-MM-dd");
        assertEquals("2024-03-11", DateFormatter.formatDate(INSTANT, 7 * HOUR, context));
    }

    @Test
    public void dayDateOfAForecastTimeInSecondsIsInTheForecastsTimeZone() {
        SharedPreference.setString(context, "DATE_FORMAT", "MM/dd/yyyy");
        // The instant is given in seconds here. Asia/Bangkok, seven hours east of UTC, is already
        // on the next day, while New York, west of UTC, is still on the earlier one, and the
        // weekday prefix follows the same date.
        assertEquals("Mon, 03/11/2024", WeatherUtils.formatDayDate(INSTANT / 1000, "Asia/Bangkok", context));
        assertEquals("Sun, 03/10/2024", WeatherUtils.formatDayDate(INSTANT / 1000, "America/New_York", context));
    }
}
