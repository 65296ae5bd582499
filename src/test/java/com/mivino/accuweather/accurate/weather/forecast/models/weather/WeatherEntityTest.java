package com.mivino.accuweather.accurate.weather.forecast.models.weather;


import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The weather server's Dark Sky forecast (US units) reads into WeatherEntity as the app parses it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherEntityTest {

    private static final String FORECAST = "{\"latitude\":21.03,\"longitude\":105.85,"
            + "\"timezone\":\"Asia/Ho_Chi_Minh\",\"offset\":7,"
            + "\"currently\":{\"time\":1710109800,\"summary\":\"Light Rain\",\"icon\":\"rain\","
            + "\"precipIntensity\":0.02,\"precipProbability\":0.6,\"precipType\":\"rain\","
            + "\"temperature\":78.4,\"apparentTemperature\":80.1,\"dewPoint\":70.2,\"humidity\":0.76,"
            + "\"pressure\":1011.3,\"windSpeed\":5.5,\"windBearing\":120,\"cloudCover\":0.9,\"uvIndex\":3},"
            + "\"hourly\":{\"summary\":\"Rain\",\"icon\":\"rain\",\"data\":["
            + "{\"time\":1710108000,\"icon\":\"rain\",\"temperature\":77.9,\"precipProbability\":0.5,\"ozone\":281.4},"
            + "{\"time\":1710111600,\"icon\":\"cloudy\",\"temperature\":78.8,\"precipProbability\":0,\"ozone\":280.2}]},"
            + "\"daily\":{\"data\":["
            + "{\"time\":1710090000,\"summary\":\"Rain\",\"icon\":\"rain\",\"sunriseTime\":1710112500,"
            + "\"sunsetTime\":1710155600,\"moonPhase\":0.02,\"precipProbability\":0.8,"
            + "\"temperatureMin\":72.1,\"temperatureMax\":84.6,\"apparentTemperatureMax\":88.0,\"ozone\":279.9}]},"
            + "\"flags\":{\"units\":\"us\"}}";

    @Test
    public void darkSkyForecastReadsIntoTheModel() {
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(FORECAST);

        assertEquals("Asia/Ho_Chi_Minh", entity.getTimezone());
        assertEquals(7f, Float.parseFloat(entity.getOffset()), 0);

        Currently currently = entity.getCurrently();
        assertEquals(1710109800L, currently.getTime());
        assertEquals("rain", currently.getIcon());
        assertEquals(0.6f, Float.parseFloat(currently.getPrecipProbability()), 0);
        assertEquals(78.4, currently.getTemperature(), 0);
        assertEquals(0.76, currently.getHumidity(), 0);
        assertEquals(120, currently.getWindBearing(), 0);
        assertEquals(3, (int) currently.getUvIndex());

        assertEquals(2, entity.getHourly().getData().size());
        DataHour hour = entity.getHourly().getData().get(1);
        assertEquals(1710111600L, hour.getTime());
        assertEquals(0f, Float.parseFloat(hour.getPrecipProbability()), 0);
        assertEquals(280.2, hour.getOzone(), 0);
        // A field the answer leaves out stays empty.
        assertNull(hour.getPrecipType());

        DataDay day = entity.getDaily().getData().get(0);
        assertEquals(1710112500L, day.getSunriseTime());
        assertEquals(0.02, Double.parseDouble(day.getMoonPhase()), 0);
        assertEquals(72.1, day.getTemperatureMin(), 0);
        assertEquals(84.6, day.getTemperatureMax(), 0);

        // The app's own fields are not in the answer.
        assertNull(entity.getAddressFormatted());
        assertEquals(0L, entity.getUpdatedTime());
    }
}
