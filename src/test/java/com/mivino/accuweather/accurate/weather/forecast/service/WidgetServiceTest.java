package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetProvider_5x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A widget's refresh button: WidgetService fetches the place's weather from the stand-in, the
 * widget redraws with it and its spinner stops.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);

    private static View widget(int appWidgetId) {
        return shadowOf(AppWidgetManager.getInstance(AppRun.context())).getViewFor(appWidgetId);
    }

    private static boolean spinning(int appWidgetId) {
        return widget(appWidgetId).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE
                && widget(appWidgetId).findViewById(R.id.iv_refresh_widget).getVisibility() != View.VISIBLE;
    }

    @Test
    public void refreshFetchesFromTheStandInRedrawsAndClearsTheSpinner() {
        AppRun.savePlaces(PARIS);
        int id = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        widget(id).findViewById(R.id.iv_refresh_widget).performClick();
        AppRun.idle(Duration.ofMillis(100));
        assertTrue(spinning(id));

        // JobScheduler holds the queued work under Robolectric: the service runs it here
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        service.onHandleWork(new Intent()
                .putExtra("com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH", "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH")
                .putExtra("ADDRESS_ID", "Paris, France"));
        assertTrue(AppRun.waitFor(() -> AppRun.cachedWeather(PARIS) != null));
        AppRun.idle(Duration.ofSeconds(1));

        // The widget's body rounds the Fahrenheit value before converting it.
        String celsius = AppRun.celsius(Math.round(AppRun.cachedWeather(PARIS).getCurrently().getTemperature()));
        assertEquals(celsius, ((TextView) widget(id).findViewById(R.id.tv_widget_temperature)).getText().toString());
        assertFalse(spinning(id));
    }

    @Test
    public void withTheServerNotAnsweringTheRefreshEndsAndTheSpinnerStops() throws Exception {
        AppRun.savePlaces(PARIS);
        String standIn = System.getProperty("weather.server");
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            int id = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
            JobScheduler jobs = (JobScheduler) AppRun.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            assertTrue(jobs.getPendingJob(114) != null);
            jobs.cancelAll();
            WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
            service.onHandleWork(new Intent()
                    .putExtra("com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH", "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH")
                    .putExtra("ADDRESS_ID", "Paris, France"));
            assertTrue(AppRun.waitFor(() -> WidgetPreferenceStore.pendingAddressIds.contains("Paris, France")));
            AppRun.idle(Duration.ofSeconds(1));
            assertTrue(jobs.getPendingJob(114) == null);
            assertFalse(spinning(id));
        } finally {
            System.setProperty("weather.server", standIn);
            WidgetPreferenceStore.pendingAddressIds.clear();
        }
    }
}
