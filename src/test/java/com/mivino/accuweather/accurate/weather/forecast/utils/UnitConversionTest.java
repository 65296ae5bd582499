/*
 * Checks the conversions WeatherUtils applies to forecast values and the unit lists the settings
 * offer. Preferences are read through the Robolectric application's context. The default-case
 * assertions assume those preferences start unset.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;


import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The forecast comes in °F, mph, inches and hPa; the screens show the unit each setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConversionTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void temperatureIsFahrenheitConvertedToCelsiusUnlessTheFahrenheitSettingIsOn() {
        // The conversion is (°F − 32) × 5/9, so 32 gives 0 and 212 gives 100.
        assertEquals(0, WeatherUtils.convertFahrenheitToCelsius(32), 1e-9);
        assertEquals(100, WeatherUtils.convertFahrenheitToCelsius(212), 1e-9);

        // Unset means Celsius. The preference holds the strings "true" and "false".
        assertFalse(WeatherUtils.isFahrenheit(context));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        assertTrue(WeatherUtils.isFahrenheit(context));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
        assertFalse(WeatherUtils.isFahrenheit(context));
    }

    @Test
    public void windSpeedInMphIsShownInTheWindSpeedUnitSettingWithItsLabel() {
        // Unset means km/h.
        assertEquals("16 km/h", WeatherUtils.formatWindSpeed(context, 10));

        // Indexed by each unit's ordinal, so this array must follow the WindSpeed declaration
        // order. 10 mph is 16.09 km/h, 4.47 m/s, 8.69 knots and 14.67 ft/s, each shown rounded.
        String[] expected = {"10 mph", "16 km/h", "4 m/s", "9 knots", "15 ft/s"};
        for (WindSpeed unit : WindSpeed.values()) {
            SharedPreference.setString(context, "WIND_SPEED_UNIT", unit.toString());
            // The unit's name is the failure message, so a mismatch names the unit whose text
            // differs.
            assertEquals(unit.toString(), expected[unit.ordinal()], WeatherUtils.formatWindSpeed(context, 10));
        }
        assertEquals(Arrays.asList("mph", "km/h", "m/s", "knots", "ft/s"), WindSpeed.getList(context));
    }

    @Test
    public void pressureInHpaConvertsToMmHgAndInHgAndListsItsUnits() {
        // 1013.25 hPa, one standard atmosphere, is 760 mmHg and about 29.92 inHg. The 0.005 delta
        // allows only rounding at the second decimal.
        assertEquals(760, Math.round(WeatherUtils.convertToMmHg(1013.25)));
        assertEquals(29.92, WeatherUtils.convertToInHg(1013.25), 0.005);

        // The settings dialog lists the units in declaration order.
        assertEquals(Arrays.asList("mmHg", "inHg", "hPa", "mbar"), Pressure.getList(context));
    }

    @Test
    public void precipitationInInchesConvertsToMillimetresAndListsItsUnits() {
        // One inch is exactly 25.4 mm.
        assertEquals(25.4, WeatherUtils.convertInchToMm(1), 1e-9);

        assertEquals(Arrays.asList("mm", "in"), Precipitation.getList(context));
    }
}
