/*
 * Runs a widget's refresh through WidgetService under Robolectric. A tap enqueues job work, and
 * the JobSchedulerKeepingWork shadow records that work's Intent in its static list. Each test then
 * hands the recorded Intent to a built WidgetService by calling onHandleWork itself. The widget's
 * drawn view comes from the AppWidgetManager shadow, and WidgetsTest.HostApplyingPartialUpdates
 * applies partial updates to it, so spinning() reads the spinner state the service leaves behind.
 * The work list is shared by all tests, so each test clears it before the tap whose Intent it
 * reads.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetProvider_5x3;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A widget's refresh button: WidgetService fetches the place's weather from the stand-in, the
 * widget redraws with it and its spinner stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetServiceTest.JobSchedulerKeepingWork.class, WidgetsTest.HostApplyingPartialUpdates.class})
public class WidgetServiceTest {

    /** JobScheduler keeps the work enqueued for a job to hand it to the service (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerKeepingWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so the tests can read it. It is never emptied on its own, which is why each test
         * clears it before its tap and then reads index 0 as that tap's work.
         */
        static final List<Intent> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The Intent is recorded before delegating, so the superclass still keeps its own
            // record of the job.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    private static final Address SYDNEY = AppRun.place("Sydney, Australia", -33.8688, 151.2093);

    private static View widget(int appWidgetId) {
        return shadowOf(AppWidgetManager.getInstance(AppRun.context())).getViewFor(appWidgetId);
    }

    // Both views are checked, so only the full spinning state counts: the animation is shown and
    // the plain refresh icon is hidden.
    private static boolean spinning(int appWidgetId) {
        return widget(appWidgetId).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE
                && widget(appWidgetId).findViewById(R.id.iv_refresh_widget).getVisibility() != View.VISIBLE;
    }

    @Test
    public void refreshFetchesFromTheStandInRedrawsAndClearsTheSpinner() {
        AppRun.savePlaces(PARIS);
        int id = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        // Placing the widget enqueues work of its own, as the second test relies on. Clearing here
        // leaves index 0 to the refresh tap.
        JobSchedulerKeepingWork.work.clear();
        widget(id).findViewById(R.id.iv_refresh_widget).performClick();
        // Lets the main thread apply the tap's partial update, which starts the spinner.
        AppRun.idle(Duration.ofMillis(100));
        assertTrue(spinning(id));

        // JobScheduler runs no job under Robolectric: the service handles the refresh's work here
        Robolectric.buildService(WidgetService.class).create().get().onHandleWork(JobSchedulerKeepingWork.work.get(0));
        // The fetch finishes off the calling thread, so the test polls until the weather is
        // cached.
        assertTrue(AppRun.waitFor(() -> AppRun.cachedWeather(PARIS) != null));
        // Gives the main thread time to redraw the widget and hide the spinner once the answer is
        // saved.
        AppRun.idle(Duration.ofSeconds(1));

        // The widget's body rounds the Fahrenheit value before converting it.
        String celsius = AppRun.celsius(Math.round(AppRun.cachedWeather(PARIS).getCurrently().getTemperature()));
        // For example, a cached 71.6 becomes 72 before AppRun.celsius converts it.
        assertEquals(celsius, ((TextView) widget(id).findViewById(R.id.tv_widget_temperature)).getText().toString());
        assertFalse(spinning(id));
    }

    @Test
    public void withTheServerNotAnsweringTheRefreshEndsAndTheSpinnerStops() throws Exception {
        AppRun.savePlaces(PARIS);
        AppRun.serverDown();
        try {
            // Cleared before placing, so the work removed at index 0 is the one the placement
            // itself enqueued.
            JobSchedulerKeepingWork.work.clear();
            int id = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
            Intent placed = JobSchedulerKeepingWork.work.remove(0);
            Robolectric.buildService(WidgetService.class).create().get().onHandleWork(placed);
            // With the server down, the test waits until the place's name appears in the static
            // pendingAddressIds set.
            assertTrue(AppRun.waitFor(() -> WidgetPreferenceStore.pendingAddressIds.contains("Paris, France")));
            AppRun.idle(Duration.ofSeconds(1));
            // No new work was enqueued after the unanswered fetch, so nothing retries in the
            // background.
            assertTrue(JobSchedulerKeepingWork.work.isEmpty());
            assertFalse(spinning(id));
        } finally {
            AppRun.serverBack();
            WidgetPreferenceStore.pendingAddressIds.clear();
        }
    }

    /** Two widgets, the second showing the second place, each tapped to refresh; returns their works. */
    private static Intent[] twoWidgetsTapped(int[] ids) {
        // ids is filled in place for the caller. The returned array keeps the same order, so
        // works[0] is the Paris refresh and works[1] the Sydney one.
        AppRun.savePlaces(PARIS, SYDNEY);
        ids[0] = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        ids[1] = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        // Both widgets start on the first place; next moves the second widget to Sydney.
        widget(ids[1]).findViewById(R.id.iv_next_widget).performClick();
        AppRun.idle(Duration.ofSeconds(1));
        Intent[] works = new Intent[2];
        for (int i = 0; i < 2; i++) {
            // Cleared before each tap, so index 0 is always the work of the tap just made.
            JobSchedulerKeepingWork.work.clear();
            widget(ids[i]).findViewById(R.id.iv_refresh_widget).performClick();
            AppRun.idle(Duration.ofMillis(100));
            assertTrue(spinning(ids[i]));
            works[i] = JobSchedulerKeepingWork.work.get(0);
        }
        return works;
    }

    @Test
    public void theFirstPlacesAnswerComingAfterTheSecondTapIsSavedUnderTheFirstPlace() throws InterruptedException {
        int[] ids = new int[2];
        Intent[] works = twoWidgetsTapped(ids);
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        service.onHandleWork(works[0]);
        AppRun.idle(Duration.ofMillis(100));
        // the stand-in's answer for Paris waits on the main thread when the second tap's work comes
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 seconds until the main looper has something queued, that is, until
        // the Paris answer is posted but not yet run.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Handled while the Paris answer is still waiting, so both answers are in flight at once.
        service.onHandleWork(works[1]);
        assertTrue(AppRun.waitFor(() -> AppRun.cachedWeather(SYDNEY) != null));
        // The two places have different zone ids, so these checks catch an answer saved under the
        // other place.
        assertEquals("Etc/GMT-10", AppRun.cachedWeather(SYDNEY).getTimezone());
        assertTrue(AppRun.waitFor(() -> AppRun.cachedWeather(PARIS) != null));
        assertEquals("Etc/GMT", AppRun.cachedWeather(PARIS).getTimezone());
    }

    @Test
    public void twoTapsHandledBeforeTheMainThreadRunsEndBothSpinners() {
        int[] ids = new int[2];
        Intent[] works = twoWidgetsTapped(ids);
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        service.onHandleWork(works[0]);
        // Both works are handled back to back, before the main looper runs anything posted for the
        // first.
        service.onHandleWork(works[1]);
        try {
            assertTrue(AppRun.waitFor(() -> AppRun.cachedWeather(SYDNEY) != null));
            assertEquals("Etc/GMT-10", AppRun.cachedWeather(SYDNEY).getTimezone());
            // past the weather request's timeout
            AppRun.idle(Duration.ofSeconds(11));
            // Neither spinner may outlast the timeout, whichever answer ends up applied.
            assertFalse(spinning(ids[0]));
            assertFalse(spinning(ids[1]));
        } finally {
            // A refresh that ends unanswered can leave Paris in the static set, so the set is
            // emptied for later tests.
            WidgetPreferenceStore.pendingAddressIds.clear();
        }
    }
}
