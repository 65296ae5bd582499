/*
 * Checks that PreferenceHelper reads a flag whichever way it was stored. A boolean write must read
 * back as a boolean, through isLockScreenEnable and as the text "true". A text write must read
 * back as a boolean, for both "true" and "false".
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A flag saved as a boolean or as text reads back either way.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private Context context;

    @Before
    public void setUp() {
        // A fresh Robolectric application for each test, so its preferences start empty.
        context = RuntimeEnvironment.getApplication();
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
        // Overwriting with "false" shows the boolean read parses the text rather than testing
        // whether a value is present.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", context));
    }
}
