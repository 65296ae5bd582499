/*
 * Exercises WeatherLoader's two refusals and its hourly lookup. A fetch whose last-update time is
 * under fifteen minutes old, or one made while the same loader already has a request in flight, is
 * answered synchronously with error -101 and an empty message. Otherwise the request goes out and
 * the reply reaches the listener later. fetchWeatherDataHourly answers with hourly data covering a
 * given epoch second, and uses that second as the key.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WeatherLoader against the weather server stand-in, through NetworkClient and the app's Volley queue.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLoaderTest {

    /** The host starts the stand-in and points the app at it (AppRun) before the app asks. */
    @Before
    public void startTheStandIn() {
        AppRun.SERVER.getBaseUrl();
    }

    @Test
    public void aFetchYoungerThanFifteenMinutesIsRefused() {
        Answers answers = new Answers();
        new WeatherLoader(RequestType.LOCK_WEATHER, answers)
                .fetchWeatherData(48.8566, 2.3522, System.currentTimeMillis() - 14 * 60 * 1000);
        assertEquals(1, answers.calls.size());
        assertArrayEquals(new String[]{"LOCK_WEATHER", "error", "-101", "", ""}, answers.last());
    }

    @Test
    public void aSecondFetchWhileTheFirstIsLoadingIsRefusedAndTheFirstIsAnswered() {
        Answers answers = new Answers();
        WeatherLoader loader = new WeatherLoader(answers);
        // A last-update time of 0 is far older than fifteen minutes, so this call sends a request.
        // The second call comes before that reply, so its refusal is the first answer recorded and
        // the real reply is the second. The one-argument constructor reports as WEATHER_REQUEST.
        loader.fetchWeatherData(48.8566, 2.3522, 0);
        loader.fetchWeatherData(48.8566, 2.3522, 0);
        assertEquals(1, answers.calls.size());
        assertArrayEquals(new String[]{"WEATHER_REQUEST", "error", "-101", "", ""}, answers.last());
        assertTrue(AppRun.waitFor(() -> answers.calls.size() == 2));
        assertEquals("ok", answers.last()[1]);
    }

    @Test
    public void aDayByTimeComesAsTheHourlyAnswerWithItsTime() {
        // The time is in seconds, not milliseconds, three days ahead: a now of 1,000,000 gives
        // 1,259,200. The last assertion checks that it lies between the first hour's start and one
        // hour past the last hour's start.
        long time = System.currentTimeMillis() / 1000 + 3 * 86400;
        Answers answers = new Answers();
        new WeatherLoader(answers).fetchWeatherDataHourly(35.6762, 139.6503, time);
        assertTrue(AppRun.waitFor(() -> !answers.calls.isEmpty()));
        assertEquals("WEATHER_REQUEST_HOURLY", answers.last()[0]);
        assertEquals("ok", answers.last()[1]);
        assertEquals(String.valueOf(time), answers.last()[4]);
        List<DataHour> hours = WeatherUtils.parseWeatherEntity(answers.last()[3]).getHourly().getData();
        assertTrue(hours.get(0).getTime() <= time && time < hours.get(hours.size() - 1).getTime() + 3600);
    }
}
