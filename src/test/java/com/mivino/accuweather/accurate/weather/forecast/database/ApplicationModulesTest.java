/*
 * Writes WeatherEntity values through the ApplicationModules instance and reads them back by key.
 * weather builds a minimal entity from JSON, and its timezone field serves only as a label that
 * shows which stored entry came back. The first test covers the per-place weather cache, and the
 * second covers the hourly cache, keyed by day time and by place, and its clean-up of passed days.
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.utils.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The weather cache: by place (the current place under its own id), and the hourly days that
 * the clean-up drops once their time has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationModulesTest {

    private final Context context = AppRun.context();
    /**
     * getInstants returns the shared instance, so both tests use the same storage under the
     * Robolectric application context.
     */
    private final ApplicationModules modules = ApplicationModules.getInstants();

    private static WeatherEntity weather(String timezone) {
        // The timezone text is stored as given, so labels such as "yesterday" work although they
        // are not zones.
        return JsonParser.fromJson("{\"timezone\":\"" + timezone + "\",\"offset\":\"0\"}", WeatherEntity.class);
    }

    @Test
    public void eachPlaceKeepsItsOwnWeatherAndTheCurrentPlaceItsOwnId() {
        Address paris = AppRun.place("Paris, France", 48.8566, 2.3522);
        // Same name and coordinates as paris, differing only in isCurrentAddress, so the two must
        // still get different keys.
        Address here = AppRun.place("Paris, France", 48.8566, 2.3522);
        here.isCurrentAddress = true;
        modules.saveWeatherData(context, ApplicationModules.getAddressId(paris), weather("Europe/Paris"));
        modules.saveWeatherData(context, ApplicationModules.getAddressId(here), weather("Etc/GMT-1"));
        modules.saveWeatherData(context, ApplicationModules.getAddressId(AppRun.place("Lima, Peru", -12.05, -77.04)), weather("America/Lima"));

        assertEquals("Europe/Paris", modules.getWeatherData(context, ApplicationModules.getAddressId(paris)).getTimezone());
        // The current place's entry is read back under "CURRENT_ADDRESS", and Paris's entry is not
        // overwritten by it.
        assertEquals("Etc/GMT-1", modules.getWeatherData(context, "CURRENT_ADDRESS").getTimezone());
        // A plain place's key here is its formatted address, so the entry for Lima is found by its
        // name.
        assertEquals("America/Lima", modules.getWeatherData(context, "Lima, Peru").getTimezone());
        // A key never saved gives null rather than an exception.
        assertNull(modules.getWeatherData(context, "Tokyo, Japan"));
    }

    @Test
    public void theHourlyCleanUpDropsTheDaysThatHavePassed() {
        // Day keys are times in seconds, so yesterday is now minus 86400 and tomorrow is now plus
        // 86400.
        long now = System.currentTimeMillis() / 1000;
        // The hourly cache keys a place by the "latitude,longitude" text.
        String place = "48.8566,2.3522";
        modules.saveHourlyWeatherData(context, String.valueOf(now - 86400), place, weather("yesterday"));
        modules.saveHourlyWeatherData(context, String.valueOf(now + 86400), place, weather("tomorrow"));
        assertNotNull(modules.getHourlyWeatherData(context, String.valueOf(now - 86400), place));

        modules.clearOldDataOfHourlyWeather(context);
        // The clean-up finishes asynchronously, so the test polls until the past day is gone, then
        // checks the future day survived.
        assertTrue(AppRun.waitFor(() -> modules.getHourlyWeatherData(context, String.valueOf(now - 86400), place) == null));
        assertEquals("tomorrow", modules.getHourlyWeatherData(context, String.valueOf(now + 86400), place).getTimezone());
    }
}
