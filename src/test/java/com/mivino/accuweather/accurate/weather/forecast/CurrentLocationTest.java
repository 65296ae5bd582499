/*
 * Checks how a fresh install picks its current place. First start shows the IP place that the
 * WeatherServer was started with. deviceFix then plays the device's part: it hands a location to
 * the LocationService the app started and runs the FetchAddressIntentService that follows. The
 * pages are compared with the weather cached under CURRENT_ADDRESS, and assertCurrentPlace checks
 * that the chosen place is saved and listed first.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.service.FetchAddressIntentService;
import com.mivino.accuweather.accurate.weather.forecast.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The current location, on from a fresh install's first start: a fix from the device named through
 * FetchAddressIntentService and the geocoding proxy, and the IP place when there is no fix.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);

    private final Application app = (Application) AppRun.context();

    @Before
    public void savePlace() {
        // Paris is saved before every test, so "listed first" in assertCurrentPlace means ahead of
        // an already saved place.
        Preference.addAddressInDB(app, PARIS);
    }

    private static String title(MainActivity main) {
        return String.valueOf(((TextView) main.findViewById(R.id.tvTitle)).getText());
    }

    /** What the device's Play services would do: the started LocationService gets a fix, which is named. */
    private void deviceFix(double lat, double lng) {
        // The service is built from the intent the app itself started, so the test fails if the
        // app never asked for location updates.
        LocationService service = Robolectric.buildService(LocationService.class, AppRun.startedService(LocationService.class))
                .create().startCommand(0, 0).get();
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        service.onLocationChanged(fix);
        // The address service is run only after the fix, since it is the fix that makes the app
        // start it.
        Robolectric.buildIntentService(FetchAddressIntentService.class, AppRun.startedService(FetchAddressIntentService.class))
                .create().handleIntent();
    }

    /** The current place's weather as the page shows it: the place it was fetched for and its Celsius temperature. */
    private static String currentWeather() {
        WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(AppRun.context(), "CURRENT_ADDRESS");
        // An empty string until the app has cached weather for CURRENT_ADDRESS. Otherwise the
        // result has the form "Tokyo, Japan 20", matching shown().
        return entity == null ? "" : entity.getAddressFormatted() + " " + AppRun.celsius(entity.getCurrently().getTemperature());
    }

    /** The page on screen: its title and temperature, in the form of currentWeather(). */
    private static String shown(MainActivity main) {
        return title(main) + " " + AppRun.pageText(main, R.id.tvTemperature);
    }

    /** The saved current place, and first among the places. */
    private void assertCurrentPlace(String name, double lat, double lng) {
        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals(name, current.getFormatted_address());
        // Coordinates are compared with a tolerance of 1e-9, so they must match as given and not
        // merely be close.
        assertEquals(lat, current.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(lng, current.getGeometry().getLocation().getLng(), 1e-9);
        // Checks that the current place is first in the saved list, not merely saved somewhere.
        assertEquals(name, ApplicationModules.getAddressList(app).get(0).getFormatted_address());
    }

    @Test
    public void aFixIsNamedSavedAndShownFirstWithItsWeather() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = AppRun.firstStart();
        // The title has no space after the comma, which tells this IP place apart from names that
        // came through geocoding.
        assertTrue(AppRun.waitFor(() -> shown(main).equals(currentWeather()) && title(main).equals("London,United Kingdom")));

        deviceFix(35.6762, 139.6503);
        assertTrue(AppRun.waitFor(() -> shown(main).equals(currentWeather()) && title(main).equals("Tokyo, Japan")));
        assertCurrentPlace("Tokyo, Japan", 35.6762, 139.6503);
    }

    @Test
    public void withLocationOffTheIpPlaceIsSavedAndShownFirstWithItsWeather() {
        // With location switched off and no permissions granted, no fix can come, so only the IP
        // place is left.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MainActivity main = AppRun.firstStart();
        assertTrue(AppRun.waitFor(() -> shown(main).equals(currentWeather()) && title(main).equals("London,United Kingdom")));
        assertCurrentPlace("London,United Kingdom", 51.5074, -0.1278);
    }

    @Test
    public void aFixNothingCanNameEndsInTheIpPlace() {
        // A place saved under KEY_OBJECT_ADDRESS before first start is what the first page shows,
        // as the next wait expects.
        PreferenceHelper.saveObjectSPR(AppRun.place("Sydney, Australia", -33.8688, 151.2093), "KEY_OBJECT_ADDRESS", app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = AppRun.firstStart();
        assertTrue(AppRun.waitFor(() -> shown(main).equals(currentWeather()) && title(main).equals("Sydney, Australia")));

        // The test expects these coordinates to get no name, so the saved Sydney place gives way
        // to the IP place London.
        deviceFix(0.0, -160.0);
        assertTrue(AppRun.waitFor(() -> shown(main).equals(currentWeather()) && title(main).equals("London,United Kingdom")));
        assertCurrentPlace("London,United Kingdom", 51.5074, -0.1278);
    }
}
