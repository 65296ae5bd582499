package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Settings saved by name read back the same; unset ones read as "", false, 0 or null.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void unsetKeysReadAsEmptyFalseZeroOrNull() {
        assertEquals("", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context));
        assertFalse(PreferenceHelper.isLockScreenEnable(context));
        assertEquals(0, PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", context));
        assertNull(PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context));
        assertEquals("", PreferenceHelper.getApiKeyFindLocation(context));
        assertEquals("", PreferenceHelper.getRadarType(context));
    }

    @Test
    public void stringsIntsObjectsAndNamedValuesRoundTrip() {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        PreferenceHelper.saveIntSPR("KEY_OPEN_COUNT", 7, context);
        PreferenceHelper.saveObjectSPR(AppRun.place("Paris,France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", context);
        PreferenceHelper.saveApiKeyFindLocation(context, "k-123");
        PreferenceHelper.setRadarType(context, "radar");

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals(7, PreferenceHelper.getIntSPR("KEY_OPEN_COUNT", context));
        Address read = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
        assertEquals("Paris,France", read.getFormatted_address());
        assertEquals(2.3522, read.getGeometry().getLocation().getLng(), 0);
        assertEquals("k-123", PreferenceHelper.getApiKeyFindLocation(context));
        assertEquals("radar", PreferenceHelper.getRadarType(context));
    }

    /**
     * Some screens save a flag as a boolean and others read it as text, or the other way round.
     */
    @Test
    public void aFlagSavedAsBooleanOrAsTextReadsBackBothWays() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertTrue(PreferenceHelper.isLockScreenEnable(context));
        assertTrue(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context)));

        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", context));
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", context));
    }
}
