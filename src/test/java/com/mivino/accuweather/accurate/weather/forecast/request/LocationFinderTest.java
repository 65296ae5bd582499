/*
 * Drives LocationFinder.requestLocation against AppRun.SERVER. On the normal path the finder
 * stores the key the server hands out through PreferenceHelper, then reports the IP-based place to
 * the listener as CURRENT_LOCATION_IP with the place as JSON. The second test seeds a key the
 * server rejects and expects the error callback instead. Replies arrive asynchronously, so both
 * tests poll the Answers list with AppRun.waitFor.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import com.google.gson.Gson;
import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.LocationNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The IP location: LocationFinder asks the stand-in for the key, keeps it, and then asks for the place.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

    @Test
    public void getsTheKeyAndThenTheIpPlace() {
        Answers answers = new Answers();
        LocationFinder finder = new LocationFinder(answers);
        finder.requestLocation(AppRun.context());
        // The flag is true right after the call and false once the answer is in, so it spans the
        // whole asynchronous exchange, key request included.
        assertTrue(finder.isRequesting());
        assertTrue(AppRun.waitFor(() -> !answers.calls.isEmpty()));

        assertEquals(AppRun.SERVER.getApiKey(), PreferenceHelper.getApiKeyFindLocation(AppRun.context()));
        assertEquals("CURRENT_LOCATION_IP", answers.last()[0]);
        assertEquals("ok", answers.last()[1]);
        // The data slot holds JSON that Gson maps onto LocationNetwork. The expected city, country
        // and latitude are the values AppRun.SERVER returns.
        LocationNetwork place = new Gson().fromJson(answers.last()[3], LocationNetwork.class);
        assertEquals("London", place.getCity());
        assertEquals("United Kingdom", place.getCountry());
        assertEquals(51.5074, place.getLatitude(), 1e-9);
        assertFalse(finder.isRequesting());
    }

    @Test
    public void aRefusedKeyReportsFailure() {
        // With this key already saved, the run ends in the error callback: code -101, a fixed
        // message and an empty key slot, laid out as Answers records it.
        PreferenceHelper.saveApiKeyFindLocation(AppRun.context(), "stale-key");
        Answers answers = new Answers();
        new LocationFinder(answers).requestLocation(AppRun.context());
        assertTrue(AppRun.waitFor(() -> !answers.calls.isEmpty()));
        assertArrayEquals(new String[]{"CURRENT_LOCATION_IP", "error", "-101", "Detect current location failed.", ""}, answers.last());
    }
}
