/*
 * Follows a location fix from LocationService into FetchAddressIntentService and on to the saved
 * current address. onLocationChanged starts the fetch service with the fix. Handling that intent
 * turns the coordinates into an Address using the Geocoder, saves it where
 * ApplicationModules.getCurrentAddress reads it, and sends a broadcast. DeviceGeocoder replaces
 * Geocoder so each test chooses its results. A second fix a few metres away, with no Geocoder
 * result, must reuse the earlier name while keeping its own coordinates.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.Application;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fix handed to LocationService is named by FetchAddressIntentService with the device's Geocoder,
 * or, when the Geocoder has nothing, with the name kept for the same place; the named fix is saved
 * as the current place and broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.DeviceGeocoder.class)
public class LocationServiceTest {

    /** The device's Geocoder: answers with the addresses set here. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * This field is static and shared by every test and service instance. Tests set it before
         * a fix is handled, because a value left by an earlier test stays in place.
         */
        static List<android.location.Address> found = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            // Ignores the coordinates and the max count and returns the same list object on every
            // call.
            return found;
        }
    }

    private final Application app = (Application) AppRun.context();

    /**
     * Runs the whole chain on the test thread. It creates and starts LocationService, feeds it a
     * fix, takes the intent that fix started, and runs FetchAddressIntentService on it by hand,
     * because Robolectric only records service starts. It then drains the looper so the save and
     * broadcast finish before the current address is read.
     */
    private Address fixAndName(double lat, double lng) {
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 0).get();
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        service.onLocationChanged(fix);
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(FetchAddressIntentService.class.getName(), fetch.getComponent().getClassName());
        Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).create().handleIntent();
        AppRun.idle(java.time.Duration.ZERO);
        return ApplicationModules.getCurrentAddress(app);
    }

    @Test
    public void startingAsksPlayServicesWithoutAFailure() {
        Robolectric.buildService(LocationService.class).create().startCommand(0, 0);
        // An empty broadcast list shows that starting the service alone announces nothing, neither
        // an address nor a failure.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void theGeocodersNameIsSavedAndKeptForTheSamePlace() {
        android.location.Address downing = new android.location.Address(Locale.UK);
        String[] lines = {"10 Downing Street", "London SW1A 2AA", "United Kingdom"};
        for (int i = 0; i < lines.length; i++) {
            downing.setAddressLine(i, lines[i]);
        }
        DeviceGeocoder.found = Arrays.asList(downing);
        Address named = fixAndName(51.50344, -0.12768);
        assertEquals("London SW1A 2AA, United Kingdom", named.getFormatted_address());
        assertEquals(51.50344, named.getGeometry().getLocation().getLat(), 1e-9);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.droidteam.weather.location.service", broadcast.getAction());
        // A successful lookup broadcasts without the DETECT_LOCATION extra.
        assertFalse(broadcast.hasExtra("DETECT_LOCATION"));

        DeviceGeocoder.found = new ArrayList<>();
        // This fix is about 3 m north and 3 m across from the first one, and the Geocoder now
        // returns nothing. The saved name is reused, but the longitude is the new fix's.
        Address again = fixAndName(51.50341, -0.12772);
        assertEquals("London SW1A 2AA, United Kingdom", again.getFormatted_address());
        assertEquals(-0.12772, again.getGeometry().getLocation().getLng(), 1e-9);
    }
}
