/*
 * Checks the screens that MainActivity pushes over the home page: the next 24 hours, the list of
 * days and the hours of one day from the daily strip. Values are compared with the weather cached
 * for the place. Each test launches the home screen with home or firstStart and opens a screen
 * with tap or tapDay. Because pending fragment transactions are run at once, the pushed screen's
 * view can be read right away. back undoes the push, so screens can be opened one after another.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.activities.MyLocationActivity;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's "more hours", "more days" and a day of the daily strip, each pushed over the home
 * page with the stand-in's values for the place, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastListsTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);

    private static MainActivity home() {
        MainActivity main = AppRun.launch();
        // The temperature shows only once the page has its weather, so home returns a loaded page.
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        return main;
    }

    /** Taps a view of the home page on screen; the pushed screen is then in place. */
    private static void tap(MainActivity main, int viewId) {
        AppRun.currentPage(main).getView().findViewById(viewId).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Taps the day at the position of the home page's daily strip. */
    private static void tapDay(MainActivity main, int position) {
        // The strip's rows are not laid out, so the holder for position is created and bound by
        // hand and its day area is clicked.
        RecyclerView strip = AppRun.currentPage(main).getView().findViewById(R.id.rvDay);
        RecyclerView.Adapter adapter = strip.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.rl_day_of_week).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void moreHoursListsTheNext24HoursAndARowOpensThatHour() {
        AppRun.savePlaces(PARIS);
        MainActivity main = home();
        tap(main, R.id.llMoreHour);

        ListView list = main.hourlyListFragment.getView().findViewById(R.id.lvHour);
        // Hour 5 in the cache must be the row at position 5 of the list.
        DataHour hour = AppRun.cachedWeather(PARIS).getHourly().getData().get(5);
        assertEquals(24, list.getAdapter().getCount());
        View row = row(list, 5);
        assertEquals(AppRun.celsius(hour.getTemperature()), text(row, R.id.tvTemperature));
        assertEquals("Paris, France", text(main.hourlyListFragment.getView(), R.id.tv_address_name));

        // The detail opens a dialog for the same hour, showing the row's temperature and time.
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(AppRun.celsius(hour.getTemperature()), ((TextView) dialog.findViewById(R.id.tvTemperature)).getText().toString());
        assertEquals(text(row, R.id.tvTimeHour), ((TextView) dialog.findViewById(R.id.tvTimeHour)).getText().toString());
    }

    /** A place where the stand-in's next hours are partly snow, partly not: its freezing line runs there today. */
    private static Address placeOnTheFreezingLine() throws IOException {
        // Tries latitudes from -88 to 88 in steps of 2 at longitude 2.35 and returns the first
        // whose hours 1 to 22 (subList(1, 23)) include both snow and other hours; if none does,
        // the test fails.
        for (int lat = -88; lat <= 88; lat += 2) {
            String request = "version=1&type=2&request=/forecast/key/" + lat + ",2.35";
            // The request text is URL-encoded into the param query of the server's api.php.
            try (InputStream in = new URL(AppRun.SERVER.getBaseUrl() + "/api.php?param=" + URLEncoder.encode(request, "UTF-8")).openStream()) {
                List<DataHour> hours = WeatherUtils.parseWeatherEntity(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getHourly().getData().subList(1, 23);
                if (hours.stream().anyMatch(h -> "snow".equals(h.getPrecipType())) && hours.stream().anyMatch(h -> !"snow".equals(h.getPrecipType()))) {
                    return AppRun.place("Freezing line", lat, 2.35);
                }
            }
        }
        throw new AssertionError("the stand-in has no freezing line");
    }

    @Test
    public void aRowOfASnowyHourHandedBackForARainyOneShowsTheRainIcon() throws IOException {
        AppRun.savePlaces(placeOnTheFreezingLine());
        MainActivity main = home();
        tap(main, R.id.llMoreHour);
        ListView list = main.hourlyListFragment.getView().findViewById(R.id.lvHour);
        // Finds the first snowy row and the first non-snowy row of the list.
        int snow = -1, rain = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("snow".equals(((DataHour) list.getAdapter().getItem(i)).getPrecipType())) {
                snow = snow < 0 ? i : snow;
            } else {
                rain = rain < 0 ? i : rain;
            }
        }
        assertTrue(snow >= 0 && rain >= 0);
        // The list hands a row that scrolled out back for the row that scrolls in.
        View row = row(list, snow);
        // The icon view is kept so the same view can be checked after the row is reused.
        ImageView icon = row.findViewById(R.id.ivIconRainChanceDetail);
        assertEquals(R.drawable.ic_snow_probability, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Passing the snowy row as convertView rebinds it for the rainy hour, so the icon must be
        // set again rather than kept.
        list.getAdapter().getView(rain, row, list);
        assertEquals(R.drawable.ic_rain_probability, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void moreDaysListsTheDays() {
        AppRun.savePlaces(PARIS);
        MainActivity main = home();
        tap(main, R.id.llMoreDay);

        ListView list = main.dailyListFragment.getView().findViewById(R.id.lvDay);
        List<DataDay> days = AppRun.cachedWeather(PARIS).getDaily().getData();
        // The list has one row per cached day.
        assertEquals(days.size(), list.getAdapter().getCount());
        View row = row(list, 2);
        assertEquals(AppRun.celsius(days.get(2).getTemperatureMax()), text(row, R.id.tvMaxTemperature));
        assertEquals(AppRun.celsius(days.get(2).getTemperatureMin()), text(row, R.id.tvMinTemperature));
    }

    @Test
    public void aDayOfTheStripShowsItsHoursFromTheStandInAndASecondOpenNeedsNoFetch() {
        AppRun.savePlaces(PARIS);
        MainActivity main = home();
        // The day at strip position 2 is the third entry of the cached daily data.
        DataDay day = AppRun.cachedWeather(PARIS).getDaily().getData().get(2);
        tapDay(main, 2);
        ListView list = main.hourlyForecastFragment.getView().findViewById(R.id.lvHour);
        // The hours of the day are fetched asynchronously, so the test waits for the adapter.
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null));

        // The hourly cache key is the day's time together with the "latitude,longitude" text of
        // Paris.
        WeatherEntity hours = ApplicationModules.getInstants().getHourlyWeatherData(AppRun.context(), day.getTime(), "48.8566,2.3522");
        assertNotNull(hours);
        assertEquals(hours.getHourly().getData().size(), list.getAdapter().getCount());
        assertEquals(AppRun.celsius(hours.getHourly().getData().get(10).getTemperature()), text(row(list, 10), R.id.tvTemperature));

        back(main);
        // Opens the same day a second time.
        tapDay(main, 2);
        // No looper turn since the tap: the hours can only have come from the cache.
        ListView again = main.hourlyForecastFragment.getView().findViewById(R.id.lvHour);
        assertNotNull(again.getAdapter());
        assertEquals(hours.getHourly().getData().size(), again.getAdapter().getCount());
    }

    @Test
    public void theCurrentPlacesDayIsFoundAgainInTheCache() {
        // firstStart starts with the current location as the place, which checks that its day is
        // cached under a key it can find again.
        MainActivity main = AppRun.firstStart();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        tapDay(main, 1);
        ListView list = main.hourlyForecastFragment.getView().findViewById(R.id.lvHour);
        assertTrue(AppRun.waitFor(() -> list.getAdapter() != null));

        back(main);
        tapDay(main, 1);
        // The adapter is checked without waiting, so it has to come from the cache.
        assertNotNull(((ListView) main.hourlyForecastFragment.getView().findViewById(R.id.lvHour)).getAdapter());
    }

    @Test
    public void backFromEachScreenReturnsToTheHomePage() {
        AppRun.savePlaces(PARIS);
        MainActivity main = home();
        String temperature = AppRun.pageText(main, R.id.tvTemperature);
        // Runs the same checks for each of the three screens in turn.
        for (Runnable open : new Runnable[]{() -> tap(main, R.id.llMoreHour), () -> tap(main, R.id.llMoreDay), () -> tapDay(main, 1)}) {
            open.run();
            // A pushed screen adds one back-stack entry and hides the pager and the home options.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(View.GONE, main.findViewById(R.id.pager).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.rl_option_home).getVisibility());
            back(main);
            // Back must restore the same page, with the same title and temperature.
            assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(View.VISIBLE, main.findViewById(R.id.pager).getVisibility());
            assertEquals("Paris, France", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(temperature, AppRun.pageText(main, R.id.tvTemperature));

            // A finger on the title, through the window: the place manager opens.
            View title = main.findViewById(R.id.tvTitle);
            // The touch is placed at the title's centre in window coordinates.
            int[] at = new int[2];
            title.getLocationInWindow(at);
            float x = at[0] + title.getWidth() / 2f, y = at[1] + title.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // DOWN and then UP 50 ms later are sent to the decor view, so the touch reaches the
            // title through the view tree.
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            AppRun.idle(Duration.ofSeconds(1));
            // Each pass consumes its own start of the place manager, so every iteration checks a
            // new one.
            assertEquals(MyLocationActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
    }

    @Test
    public void theListsShowTheUnitAndTimeFormatChosenInTheDrawer() {
        AppRun.savePlaces(PARIS);
        // The first start remembered its settings, which the drawer's unit toggles need.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", AppRun.context());
        MainActivity main = home();
        NavigationDrawerRowsTest.openDrawer(main);
        // The two toggles change the temperature unit and the time format.
        MainActivity.navigationDrawer.getView().findViewById(R.id.tgTemperature).performClick();
        MainActivity.navigationDrawer.getView().findViewById(R.id.tg_time_format_menu).performClick();
        // Back closes the drawer; the lists lock it closed while they are shown.
        back(main);

        tap(main, R.id.llMoreDay);
        ListView days = main.dailyListFragment.getView().findViewById(R.id.lvDay);
        DataDay day = AppRun.cachedWeather(PARIS).getDaily().getData().get(0);
        // The row shows the cached maximum rounded to a whole number, for example 18.6 as "19".
        assertEquals(String.valueOf(Math.round(day.getTemperatureMax())), text(row(days, 0), R.id.tvMaxTemperature));

        back(main);
        tap(main, R.id.llMoreHour);
        ListView hours = main.hourlyListFragment.getView().findViewById(R.id.lvHour);
        // The time now reads as two digits, a colon, two digits and a word, as in "03:00 PM".
        assertTrue(text(row(hours, 0), R.id.tvTimeHour).matches("\\d\\d:\\d\\d \\S+"));
    }
}
