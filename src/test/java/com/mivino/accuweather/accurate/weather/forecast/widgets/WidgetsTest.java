/*
 * Places each widget provider through Robolectric's AppWidgetManager shadow and reads back the
 * views it holds. HostApplyingPartialUpdates reapplies partial updates onto those views, so clicks
 * and later updates act on one tree. Most tests save places, launch the app so the first place's
 * weather is cached, place a widget, and compare its texts to the cached WeatherEntity. List
 * widgets are read by binding the RemoteViewsService their adapter intent names and calling its
 * factory directly. Queued refreshes are seen as a pending JobScheduler job, and the tests restore
 * the zone, the job enqueuer map and the static refresh state they change.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets;

import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.fragments.NavigationDrawerRowsTest;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.widgets.hourly.WidgetProvider_4x4;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x3;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x4;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x1;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x2;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x3;
import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widgets on Robolectric's AppWidgetManager: the cached weather of their place,
 * next/previous place, the tap that opens the app, list paging and the refresh of old data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.HostApplyingPartialUpdates.class)
public class WidgetsTest {

    /**
     * The host's part of a partial update: its actions are applied to the views the widget shows
     * (Robolectric's AppWidgetManager has no service and drops partial updates).
     */
    @Implements(AppWidgetManager.class)
    public static class HostApplyingPartialUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // reapply runs the actions on the view already shown rather than inflating a new one,
            // so state from earlier updates stays.
            views.reapply(AppRun.context(), getViewFor(appWidgetId));
        }
    }

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    private static final Address SYDNEY = AppRun.place("Sydney, Australia", -33.8688, 151.2093);
    /**
     * Captured once at class load, before any test changes it, so restoreZone can put it back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The widget's body rounds the Fahrenheit value before converting it, its lists do not (AppRun.celsius). */
    private static String celsius(double fahrenheit) {
        // For example, 71.6 rounds to 72 before AppRun.celsius converts it; list rows pass the raw
        // value instead.
        return AppRun.celsius(Math.round(fahrenheit));
    }

    private static View widget(int appWidgetId) {
        return shadowOf(AppWidgetManager.getInstance(AppRun.context())).getViewFor(appWidgetId);
    }

    private static String text(View view, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** Launches the app and waits until the home page shows the first place's weather. */
    private static MainActivity launchAndCache() {
        MainActivity main = AppRun.launch();
        // A non-empty temperature on the home page shows the weather has arrived, which the tests
        // then read with AppRun.cachedWeather.
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        return main;
    }

    /** JobIntentService keeps the JobScheduler of the first test's application in a static map. */
    @Before
    public void freshJobQueue() {
        // Cleared before each test so JobIntentService builds a new enqueuer for the current
        // application. Otherwise work would go to an earlier application's JobScheduler, and
        // refreshQueued would see nothing.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    @After
    public void restoreZone() {
        // theHeaderShowsThePlacesWeekdayAndDate moves the default zone, so it is restored after
        // every test to keep the JVM-wide default from leaking.
        TimeZone.setDefault(ZONE);
    }

    private static boolean refreshQueued() {
        // True while a job with id 114 is pending in the app's JobScheduler, which is how the
        // tests see that a refresh was queued.
        return ((JobScheduler) AppRun.context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(114) != null;
    }

    /** Each size: provider, layout, and the ids of its place and temperature texts. */
    private static final Object[][] SIZES = {
                {WidgetProvider_5x3.class, R.layout.view_widget_5x3, R.id.tv_widget_address_name, R.id.tv_widget_temperature},
                {WidgetProvider_4x4.class, R.layout.view_widget_4x4, R.id.tv_widget_address_name, R.id.tv_widget_temperature},
                {WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_5x1.class, R.layout.view_widget_transparent_5x1, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_5x2.class, R.layout.view_widget_transparent_5x2, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_4x3.class, R.layout.view_widget_transparent_4x3, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_4x4.class, R.layout.view_widget_transparent_4x4, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_5x3.class, R.layout.view_widget_transparent_5x3, R.id.tv_address_name, R.id.tv_temp},
                {WidgetTransparentProvider_5x4.class, R.layout.view_widget_transparent_5x4, R.id.tv_address_name, R.id.tv_temp}};

    @Test
    public void everySizePlacedShowsItsPlacesCachedTemperature() {
        // Two places are saved, but a newly placed widget of any size is expected to show the
        // first.
        AppRun.savePlaces(PARIS, SYDNEY);
        launchAndCache();
        String temperature = celsius(AppRun.cachedWeather(PARIS).getCurrently().getTemperature());
        for (Object[] size : SIZES) {
            // The raw Class and int casts unpack a row of SIZES, and the provider's simple name
            // labels any failure.
            View view = widget(AppRun.placeWidget((Class) size[0], (int) size[1]));
            String name = ((Class) size[0]).getSimpleName();
            assertEquals(name, "Paris, France", text(view, (int) size[2]));
            assertEquals(name, temperature, text(view, (int) size[3]));
        }
    }

    @Test
    public void theHeaderShowsThePlacesWeekdayAndDate() {
        // A place at its noon, far from its midnight, and a device 13 hours off, on another date.
        int offset = (int) (12 - System.currentTimeMillis() / 3600000 % 24);
        // offset is 12 minus the current UTC hour, so it runs from 12 down to -11, and the place
        // is put at longitude 15 × offset. For example, at 09:xx UTC offset is 3, the longitude is
        // 45, and the place's time is 12:xx.
        Address place = AppRun.place("Noon", 0, 15 * offset);
        // The device is set 13 hours away: offset+13 when offset is 1 or less, offset−13
        // otherwise. That gives GMT+02:00 to GMT+14:00 or GMT-11:00 to GMT-01:00, and %+03d always
        // writes the sign and two digits. In the example, offset 3 gives GMT-10:00, where it is
        // 23:xx on the previous day.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset <= 1 ? offset + 13 : offset - 13)));
        AppRun.savePlaces(place);
        launchAndCache();
        int id = AppRun.placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        // The expected header uses the cached weather's zone id, never the device zone.
        long now = System.currentTimeMillis();
        String zone = AppRun.cachedWeather(place).getTimezone();
        assertEquals(WeatherUtils.formatDateTime(now, zone, "EEE") + ", " + DateFormatter.formatDate(AppRun.context(), now, zone),
                text(widget(id), R.id.tv_widget_day));
    }

    @Test
    public void nextShowsTheSecondPlaceWithItsCachedTemperature() {
        AppRun.savePlaces(PARIS, SYDNEY);
        MainActivity main = launchAndCache();
        ViewPager pager = main.findViewById(R.id.pager);
        // The wait below holds until Sydney's page shows a temperature, so its weather is cached
        // before the widget needs it.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(AppRun.waitFor(() -> "Sydney, Australia".contentEquals(((TextView) main.findViewById(R.id.tvTitle)).getText())
                && !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        // The new widget starts on the first place, Paris.
        int id = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);

        widget(id).findViewById(R.id.iv_next_widget).performClick();
        // The next click's update goes through the partial-update shadow; idling lets it run.
        AppRun.idle(Duration.ofSeconds(1));

        assertEquals("Sydney, Australia", text(widget(id), R.id.tv_widget_address_name));
        assertEquals(celsius(AppRun.cachedWeather(SYDNEY).getCurrently().getTemperature()), text(widget(id), R.id.tv_widget_temperature));
    }

    @Test
    public void bodyTapOpensTheAppAtTheWidgetsPlace() {
        // Three places and no app launch yet. The widget starts on Paris, and previous wraps round
        // to the last place, Sydney.
        AppRun.savePlaces(PARIS, AppRun.place("Lima, Peru", -12.0464, -77.0428), SYDNEY);
        int id = AppRun.placeWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        widget(id).findViewById(R.id.iv_previous_widget).performClick();
        AppRun.idle(Duration.ofSeconds(1));

        widget(id).findViewById(R.id.ll_widget).performClick();
        // The tap's activity start is only recorded on the application shadow; launching
        // MainActivity with that Intent is how the test follows it.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = AppRun.launch(tap);
        // The opened app must show Sydney's page with Sydney's cached temperature, not the first
        // place's.
        assertTrue(AppRun.waitFor(() -> "Sydney, Australia".contentEquals(((TextView) main.findViewById(R.id.tvTitle)).getText())
                && AppRun.pageText(main, R.id.tvTemperature).equals(AppRun.cachedCelsius(SYDNEY))));
    }

    @Test
    public void tappingAListRowShowsThatListsNextPage() {
        AppRun.savePlaces(PARIS);
        launchAndCache();
        // The views are applied anew into a host view on each update, so the lists get their adapters.
        shadowOf(AppWidgetManager.getInstance(AppRun.context())).setAlwaysRecreateViewsDuringUpdate(true);
        int id = AppRun.placeWidget(WidgetTransparentProvider_4x3.class, R.layout.view_widget_transparent_4x3);
        // Each list's factory is built by hand, as a host would build it, so its rows can be read.
        RemoteViewsService.RemoteViewsFactory hourly = boundFactory(id, R.id.widget_hourly_list);
        RemoteViewsService.RemoteViewsFactory daily = boundFactory(id, R.id.widget_daily_list);
        WeatherEntity weather = AppRun.cachedWeather(PARIS);
        int days = weather.getDaily().getData().size();
        // Both lists show pages of five rows.
        assertEquals(5, hourly.getCount());
        assertEquals(5, daily.getCount());
        // List rows convert the raw Fahrenheit value without rounding it first, unlike the
        // widget's body.
        assertEquals(AppRun.celsius(weather.getHourly().getData().get(0).getTemperature()), rowText(hourly.getViewAt(0), R.id.tv_temp_max_item_widget_hourly));
        assertEquals(AppRun.celsius(weather.getDaily().getData().get(0).getTemperatureMax()), rowText(daily.getViewAt(0), R.id.tv_temp_max_item_widget_hourly));

        tapRow(id, R.id.widget_hourly_list);
        tapRow(id, R.id.widget_daily_list);
        // No host calls onDataSetChanged here, so the factories are told by hand to re-read after
        // the taps.
        hourly.onDataSetChanged();
        daily.onDataSetChanged();

        // The hourly second page starts at item 5. The daily page's fifth row holds the last day,
        // so with eight days that page would show days 3 to 7.
        assertEquals(AppRun.celsius(weather.getHourly().getData().get(5).getTemperature()), rowText(hourly.getViewAt(0), R.id.tv_temp_max_item_widget_hourly));
        // the second page of days ends on the last day
        assertEquals(AppRun.celsius(weather.getDaily().getData().get(days - 1).getTemperatureMax()), rowText(daily.getViewAt(4), R.id.tv_temp_max_item_widget_hourly));
    }

    /** The host binds the service named by the list's adapter intent and takes its factory for the list. */
    private static RemoteViewsService.RemoteViewsFactory boundFactory(int appWidgetId, int listId) {
        AdapterView<?> list = widget(appWidgetId).findViewById(listId);
        // The host made the list's adapter a RemoteViewsAdapter; its intent names the service
        // class and carries the extras the service reads.
        Intent bound = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        // Loaded by name through the test's class loader and checked to be a RemoteViewsService
        // before it is built.
        Class<? extends RemoteViewsService> service = ReflectionHelpers.loadClass(WidgetsTest.class.getClassLoader(),
                bound.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        // The service is created with the same intent it is bound with, then asked for its
        // factory.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, bound).create().get().onGetViewFactory(bound);
        // onCreate runs before any getCount or getViewAt, in the order a host would call them.
        factory.onCreate();
        return factory;
    }

    private static String rowText(RemoteViews row, int id) {
        // Applying with no parent inflates the row as a standalone view whose text can be read.
        return text(row.apply(AppRun.context(), null), id);
    }

    /** A row's tap: the host sends the list's template PendingIntent (the row's fill-in extras go unread). */
    private static void tapRow(int appWidgetId, int listId) {
        // The AdapterView keeps the template PendingIntent as its tag. An empty fill-in Intent is
        // sent, so no row position reaches the receiver.
        AdapterView<?> list = widget(appWidgetId).findViewById(listId);
        try {
            ((PendingIntent) list.getTag()).send(AppRun.context(), 0, new Intent());
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
        // Lets the broadcast be received and the list's page change take effect.
        AppRun.idle(Duration.ofSeconds(1));
    }

    @Test
    public void dataOlderThanHalfAnHourStartsARefreshOnlyWhenOnline() {
        AppRun.savePlaces(PARIS);
        launchAndCache();
        int id = AppRun.placeWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // Just-fetched weather is fresh, so placing the widget queues no refresh.
        assertFalse(refreshQueued());

        WeatherEntity weather = AppRun.cachedWeather(PARIS);
        // Moving the saved time back 31 minutes makes the data just over half an hour old.
        weather.setUpdatedTime(weather.getUpdatedTime() - 31 * 60 * 1000L);
        // Saved back under Paris's address id, so the widget reads the aged copy.
        ApplicationModules.getInstants().saveWeatherData(AppRun.context(), ApplicationModules.getAddressId(PARIS), weather);
        ConnectivityManager connectivity = (ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so connectivity can be restored later; a null active network reads as offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WeatherUtils.refreshWidgetViews(AppRun.context());
        AppRun.idle(Duration.ofSeconds(1));
        assertFalse(refreshQueued());
        // Offline, the old weather stays on the widget.
        assertEquals(celsius(weather.getCurrently().getTemperature()), text(widget(id), R.id.tv_widget_temperature));

        // With the network back, the same redraw queues the refresh job.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        WeatherUtils.refreshWidgetViews(AppRun.context());
        AppRun.idle(Duration.ofSeconds(1));
        assertTrue(refreshQueued());
    }

    @Test
    public void resizingPicksTheLayoutForTheHeight() {
        AppRun.savePlaces(PARIS);
        int id = AppRun.placeWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // The provider instance the shadow created for this widget, so getLayoutId is asked of the
        // same object that receives the resize broadcasts.
        WidgetProvider_4x4 provider = (WidgetProvider_4x4) shadowOf(AppWidgetManager.getInstance(AppRun.context())).getAppWidgetProviderFor(id);
        // With the width fixed at 400, a max height of 600 picks the note8 layout, 500 the s8
        // layout, and 300 the plain one.
        resize(id, WidgetProvider_4x4.class, 600);
        assertEquals(R.layout.view_widget_4x4_note8, provider.getLayoutId(AppRun.context()));
        resize(id, WidgetProvider_4x4.class, 500);
        assertEquals(R.layout.view_widget_4x4_s8, provider.getLayoutId(AppRun.context()));
        resize(id, WidgetProvider_4x4.class, 300);
        assertEquals(R.layout.view_widget_4x4, provider.getLayoutId(AppRun.context()));
    }

    /** The launcher tells the provider the widget's new size. */
    private static void resize(int appWidgetId, Class<?> provider, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 400);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        // Aimed at the provider class, carrying the widget id and the new options bundle, as a
        // launcher's resize would.
        AppRun.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(AppRun.context(), provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        AppRun.idle(Duration.ofSeconds(1));
    }

    @Test
    public void fahrenheitChosenInTheDrawerShowsFahrenheit() {
        AppRun.savePlaces(PARIS);
        // The first start remembered its settings, which the drawer's unit toggles need.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", AppRun.context());
        MainActivity main = launchAndCache();
        int id = AppRun.placeWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        NavigationDrawerRowsTest.openDrawer(main);
        // Toggling the temperature switch in the drawer changes the unit setting that the widget
        // redraws with.
        MainActivity.navigationDrawer.getView().findViewById(R.id.tgTemperature).performClick();
        AppRun.idle(Duration.ofSeconds(1));
        // In Fahrenheit the widget shows the cached value rounded with no conversion, for example
        // 71.6 as 72, and the unit label reads F.
        assertEquals(String.valueOf(Math.round(AppRun.cachedWeather(PARIS).getCurrently().getTemperature())), text(widget(id), R.id.tv_widget_temperature));
        assertEquals("F", text(widget(id), R.id.tv_widget_temp_unit));
    }

    @Test
    public void refreshOfflineSaysSoAndQueuesNothing() {
        AppRun.savePlaces(PARIS);
        launchAndCache();
        int id = AppRun.placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        ConnectivityManager connectivity = (ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh tap must stop at the connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        widget(id).findViewById(R.id.iv_refresh_widget).performClick();
        AppRun.idle(Duration.ofSeconds(1));
        // The toast text is taken from the string resource rather than written out.
        assertEquals(AppRun.context().getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(refreshQueued());
        // The spinner animation view ends GONE, not merely invisible.
        assertEquals(View.GONE, widget(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void theRefreshTapOfEverySizeKeepsItsWeatherShown() {
        AppRun.savePlaces(PARIS);
        launchAndCache();
        String temperature = celsius(AppRun.cachedWeather(PARIS).getCurrently().getTemperature());
        // The host inflates the views it keeps anew on each full update.
        shadowOf(AppWidgetManager.getInstance(AppRun.context())).setAlwaysRecreateViewsDuringUpdate(true);
        try {
            for (Object[] size : SIZES) {
                int id = AppRun.placeWidget((Class) size[0], (int) size[1]);
                widget(id).findViewById(R.id.iv_refresh_widget).performClick();
                // placeWidget left only the first size's provider registered: the system hands the
                // tap's broadcast to the widget's provider
                List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
                // The tap's broadcast is the last one sent.
                Intent tap = sent.get(sent.size() - 1);
                // When no registered receiver matches, the widget's own provider instance gets the
                // broadcast directly.
                if (shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(tap).isEmpty()) {
                    shadowOf(AppWidgetManager.getInstance(AppRun.context())).getAppWidgetProviderFor(id).onReceive(AppRun.context(), tap);
                }
                AppRun.idle(Duration.ofMillis(100));
                String name = ((Class) size[0]).getSimpleName();
                // The spinner shows, while the place and temperature stay on screen during the
                // refresh.
                assertEquals(name, View.VISIBLE, widget(id).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
                assertEquals(name, "Paris, France", text(widget(id), (int) size[2]));
                assertEquals(name, temperature, text(widget(id), (int) size[3]));
            }
        } finally {
            // no service runs the refreshes here: their ends, as the service marks them
            for (Object[] size : SIZES) {
                // Called once per size, one call for each refresh started in the loop.
                WidgetPreferenceStore.clearRefreshing("Paris, France");
            }
        }
    }

    @Test
    public void aForecastShorterThanAPageFillsTheListsFromItsStart() {
        AppRun.savePlaces(PARIS);
        launchAndCache();
        WeatherEntity weather = AppRun.cachedWeather(PARIS);
        // Cut to three hourly items and three days, fewer than a page of five.
        weather.getHourly().getData().subList(3, weather.getHourly().getData().size()).clear();
        weather.getDaily().getData().subList(3, weather.getDaily().getData().size()).clear();
        // Saved so the factories read the shortened forecast.
        ApplicationModules.getInstants().saveWeatherData(AppRun.context(), ApplicationModules.getAddressId(PARIS), weather);
        shadowOf(AppWidgetManager.getInstance(AppRun.context())).setAlwaysRecreateViewsDuringUpdate(true);
        int id = AppRun.placeWidget(WidgetTransparentProvider_4x3.class, R.layout.view_widget_transparent_4x3);
        RemoteViewsService.RemoteViewsFactory hourly = boundFactory(id, R.id.widget_hourly_list);
        RemoteViewsService.RemoteViewsFactory daily = boundFactory(id, R.id.widget_daily_list);
        assertEquals(AppRun.celsius(weather.getHourly().getData().get(0).getTemperature()), rowText(hourly.getViewAt(0), R.id.tv_temp_max_item_widget_hourly));
        // Row 2 holds day 2: with three days, the list starts at the first day, unlike the full
        // forecast's second page, which ends on the last day.
        assertEquals(AppRun.celsius(weather.getDaily().getData().get(2).getTemperatureMax()), rowText(daily.getViewAt(2), R.id.tv_temp_max_item_widget_hourly));
    }

    @Test
    public void theMinuteTickReceiverRegisteredAtTheStartIsTheOneUnregistered() {
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // Starting the application registers a receiver for ACTION_TIME_TICK.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(tick));
        WidgetPreferenceStore.unregisterClockReceiver(AppRun.context());
        // After unregisterClockReceiver none remains for that action, so the call removed the very
        // receiver registered at start.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(tick));
    }
}
