/*
 * End-to-end checks of starting from the launcher. Each test seeds places with savePlaces, or
 * starts fresh with firstStart, launches, and polls with waitFor until the page has a temperature.
 * Expected temperatures are read from the app's own cache and not hard-coded, so whatever the
 * WeatherServer answers, the page must agree with what was stored.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.service.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from its launcher: the first-start settings step, the home pages of the saved
 * places with their weather from the stand-in, and back on the home screen (a widget's tap:
 * WidgetsTest.bodyTapOpensTheAppAtTheWidgetsPlace).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    private static final Address SYDNEY = AppRun.place("Sydney, Australia", -33.8688, 151.2093);

    @Test
    public void launchShowsTheSavedPlaceWithItsTemperatureFromTheStandIn() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        // The cached Fahrenheit value is converted the same way the page does, so both sides round
        // alike.
        assertEquals(AppRun.cachedCelsius(PARIS), AppRun.pageText(main, R.id.tvTemperature));
        assertEquals("Paris, France", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void twoPlacesGiveTwoPagesAndSwipingShowsTheSecond() {
        AppRun.savePlaces(PARIS, SYDNEY);
        MainActivity main = AppRun.launch();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));

        // The second page appears only after the swipe. Both the title and the temperature are
        // awaited, because the title can change before that page's weather has arrived.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(AppRun.waitFor(() -> "Sydney, Australia".contentEquals(((TextView) main.findViewById(R.id.tvTitle)).getText())
                && !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        assertEquals(AppRun.cachedCelsius(SYDNEY), AppRun.pageText(main, R.id.tvTemperature));
    }

    @Test
    public void aFreshInstallsChoicesTakeEffectAndItsHomePageShowsTheIpPlace() {
        // Ticking the Fahrenheit box means the page must show the cached value without conversion.
        MainActivity main = AppRun.firstStart(R.id.cb_temperature_f, R.id.cb_daily_notification);
        assertTrue(AppRun.waitFor(() -> "London,United Kingdom".contentEquals(((TextView) main.findViewById(R.id.tvTitle)).getText())
                && !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        WeatherEntity current = ApplicationModules.getInstants().getWeatherData(main, "CURRENT_ADDRESS");
        // Compares the Fahrenheit value only rounded, for example 71.6 becomes "72", because the F
        // choice skips the Celsius conversion.
        assertEquals(String.valueOf(Math.round(current.getCurrently().getTemperature())), AppRun.pageText(main, R.id.tvTemperature));
        assertEquals("F", AppRun.pageText(main, R.id.tvTypeTemperature));
        // The daily-notification choice must leave at least one alarm whose PendingIntent targets
        // AlarmService.
        assertTrue(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> AlarmService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeLeaving() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        // Back on the home screen must show a dialog and leave the activity running, not finish
        // it.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(!main.isFinishing());
    }
    @Test
    public void theCurrentConditionsDialogShowsThePagesTemperature() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        AppRun.currentPage(main).getView().findViewById(R.id.tv_detail_currently).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AppRun.pageText(main, R.id.tvTemperature), ((TextView) dialog.findViewById(R.id.tvTemperature)).getText().toString());
        // The chance of rain as the page's detail shows it, and the wind with its speed in km/h.
        assertEquals(AppRun.pageText(main, R.id.tv_chance_of_rain), ((TextView) dialog.findViewById(R.id.tv_rain_probability)).getText().toString());
        double mph = AppRun.cachedWeather(PARIS).getCurrently().getWindSpeed();
        // Converts mph to km/h by multiplying by 1.609344 and rounding. For example, 10 mph gives
        // 16.09, so the dialog should read "<page wind> 16 km/h".
        assertEquals(AppRun.pageText(main, R.id.tvWind) + " " + Math.round(mph * 1.609344) + " km/h", ((TextView) dialog.findViewById(R.id.tvWind)).getText().toString());
    }

    @Test
    public void theMinuteTickRedrawsTheShownTime() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        TextView hour = AppRun.currentPage(main).getView().findViewById(R.id.tvHour);
        // The hour is cleared first, so only a redraw caused by the broadcast can fill it again.
        hour.setText("");
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The pattern requires two digits on each side of the colon, so for example "09:05" passes
        // and "9:05" does not.
        assertTrue(AppRun.waitFor(() -> hour.getText().toString().matches("\\d\\d:\\d\\d")));
    }
}
