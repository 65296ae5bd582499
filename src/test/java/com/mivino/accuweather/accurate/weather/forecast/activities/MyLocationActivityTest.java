/*
 * Drives the place manager through the home screen. Each test saves places, launches MainActivity
 * into main and opens the place manager, either with a title tap or with a drawer item. It acts on
 * the place manager, then hands its result back with giveBack and checks the home pages. started
 * must run before giveBack, because it keeps the launching Intent in request, and receiveResult
 * needs that Intent to route the result to the right request. pagePlaces walks the pager and reads
 * the toolbar title of each page, so the order it returns is the pager's order.
 */
package com.mivino.accuweather.accurate.weather.forecast.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.adapters.WeatherPagerAdapter;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The place manager as MainActivity opens it (request 110) and the home pages after its result,
 * with the weather server stand-in answering the geocoding and the weather.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {

    /**
     * Shared by every test; their formatted names are the exact strings the title and list
     * assertions compare against.
     */
    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    private static final Address SYDNEY = AppRun.place("Sydney, Australia", -33.8688, 151.2093);
    private static final Address TOKYO = AppRun.place("Tokyo, Japan", 35.6762, 139.6503);

    /**
     * Set by each test before open or started is called, since both read its views or its started
     * intents.
     */
    private MainActivity main;
    /**
     * The Intent of the place manager started last, written by started and read back by giveBack.
     */
    private Intent request;

    /**
     * RxJavaPlugins holds a static error handler, so the one a test installs would leak into later
     * tests without this reset.
     */
    @After
    public void resetRxJavaErrors() {
        RxJavaPlugins.reset();
    }

    /** Opens the place manager as the home screen's title tap does. */
    private MyLocationActivity open() {
        // The click starts the place manager for a result; started then takes that pending start.
        main.findViewById(R.id.llTitleToolbar).performClick();
        return started();
    }

    private MyLocationActivity started() {
        // getNextStartedActivityForResult consumes the pending start, so each call sees a new one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The result is later delivered under this same request code, so a different code would
        // send it to another branch of MainActivity.
        assertEquals(110, started.requestCode);
        request = started.intent;
        // Built from the very Intent MainActivity sent, so any extras it carries reach the place
        // manager; setup runs it through create, start and resume.
        MyLocationActivity places = Robolectric.buildActivity(MyLocationActivity.class, request).setup().get();
        // Lets work the place manager posted while starting run before the test touches it.
        AppRun.idle(Duration.ofMillis(100));
        return places;
    }

    /** Hands the finished place manager's result back to the home screen. */
    private void giveBack(MyLocationActivity places) {
        // Only a finished activity has set its result, so this catches an action that did not
        // close the place manager.
        assertTrue(places.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // Gives MainActivity time to rebuild its pages from the result before the pages are read.
        AppRun.idle(Duration.ofMillis(500));
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The places of the home pages, in order, the ad page left out. */
    private List<String> pagePlaces() {
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 0 is never visited: with four pages, for example, count is 3 and pages 1 to 3 are
        // read.
        int count = ((WeatherPagerAdapter) pager.getAdapter()).getLocationCount() - 1;
        List<String> places = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            pager.setCurrentItem(i);
            // The title follows the selected page only after queued work runs, hence the idle
            // before reading it.
            AppRun.idle(Duration.ofMillis(100));
            places.add(title());
        }
        return places;
    }

    private static List<String> results(MyLocationActivity places) {
        // Reads the adapter directly, so the rows need no layout pass and the order is the
        // adapter's.
        ListAdapter adapter = ((ListView) places.findViewById(R.id.lv_search_location)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Address) adapter.getItem(i)).getFormatted_address());
        }
        return names;
    }

    /**
     * The search answers asynchronously, so callers poll the results with AppRun.waitFor instead
     * of reading them at once.
     */
    private static void search(MyLocationActivity places, String query) {
        ((EditText) places.findViewById(R.id.edt_search_location)).setText(query);
        places.findViewById(R.id.iv_search_location).performClick();
    }

    private static View savedRow(MyLocationActivity places, int position) {
        RecyclerView list = places.findViewById(R.id.rv_my_location);
        // The RecyclerView has no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition returns null; a position that falls outside
        // the 1080 by 1920 area also has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses the positive button of the dialog shown last, which is the delete confirmation, and
     * then lets the deletion run.
     */
    private static void confirmDelete() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(Duration.ofMillis(100));
    }

    @Test
    public void searchShowsTheLocalMatchesFirstThenTheProxyResults() {
        // With Paris saved, the search for "lon" has to find its London results from the local
        // sources and from the server.
        AppRun.savePlaces(PARIS);
        main = AppRun.launch();
        MyLocationActivity places = open();

        search(places, "lon");
        // Waits until both sources have answered, then checks that the local match comes first.
        assertTrue(AppRun.waitFor(() -> results(places).size() == 2));
        assertEquals(Arrays.asList("London, United Kingdom", "London, England, United Kingdom"), results(places));
    }

    @Test
    public void anEmptyOrBlankQueryDoesNothing() {
        AppRun.savePlaces(PARIS);
        main = AppRun.launch();
        MyLocationActivity places = open();

        // Both an empty and a blank query are tried; the one-second idle gives any search they
        // might start the time to show.
        search(places, "");
        search(places, "   ");
        AppRun.idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, places.findViewById(R.id.lv_search_location).getVisibility());
        assertTrue(results(places).isEmpty());
    }

    /** The rebuild drops the pages whose hourly chart is still being computed: nothing may throw. */
    @Test
    public void addingAResultShowsItsPageWithItsWeather() {
        List<Throwable> thrown = new ArrayList<>();
        // Collects every error RxJava routes to its global handler while the pages rebuild, so the
        // last assertion can require none.
        RxJavaPlugins.setErrorHandler(thrown::add);
        AppRun.savePlaces(PARIS, SYDNEY);
        main = AppRun.launch();
        MyLocationActivity places = open();

        search(places, "tok");
        assertTrue(AppRun.waitFor(() -> results(places).contains("Tokyo, Japan")));
        ListView list = places.findViewById(R.id.lv_search_location);
        int position = results(places).indexOf("Tokyo, Japan");
        // Builds the row for Tokyo's position without a recycled view and clicks its item area,
        // which picks the place and finishes the place manager.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ll_item_search).performClick();
        giveBack(places);

        // Both the title and the temperature are awaited, because the page can show its title
        // before its weather arrives.
        assertTrue(AppRun.waitFor(() -> "Tokyo, Japan".equals(title()) && !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        assertEquals(AppRun.cachedCelsius(TOKYO), AppRun.pageText(main, R.id.tvTemperature));
        // The added place comes after the two saved ones.
        assertEquals(Arrays.asList("Paris, France", "Sydney, Australia", "Tokyo, Japan"), pagePlaces());
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void deletingOnePlaceTakesItsPageAway() {
        AppRun.savePlaces(PARIS, SYDNEY, TOKYO);
        main = AppRun.launch();
        MyLocationActivity places = open();

        // Row 1 is Sydney, because the rows follow the saving order.
        savedRow(places, 1).findViewById(R.id.ivDelete).performClick();
        confirmDelete();
        // Leaving with back is what sends the changed list to MainActivity.
        places.findViewById(R.id.btn_back_my_location).performClick();
        giveBack(places);

        assertEquals(Arrays.asList("Paris, France", "Tokyo, Japan"), pagePlaces());
    }

    @Test
    public void deletingSeveralPlacesAtOnceTakesTheirPagesAway() {
        AppRun.savePlaces(PARIS, SYDNEY, TOKYO);
        main = AppRun.launch();
        MyLocationActivity places = open();

        // Selection mode makes a row tap toggle that row, so rows 0 and 2 (Paris and Tokyo) are
        // marked and one delete removes both.
        places.findViewById(R.id.tv_select_my_location).performClick();
        savedRow(places, 0).performClick();
        savedRow(places, 2).performClick();
        places.findViewById(R.id.tv_delete_my_location).performClick();
        confirmDelete();
        places.findViewById(R.id.btn_back_my_location).performClick();
        giveBack(places);

        assertEquals(Arrays.asList("Sydney, Australia"), pagePlaces());
    }

    @Test
    public void theCurrentLocationSwitchIsSavedAndTheHomePagesFollow() {
        AppRun.savePlaces(PARIS);
        main = AppRun.launch();
        MyLocationActivity places = open();

        ((SwitchCompat) places.findViewById(R.id.sw_current_location)).setChecked(true);
        places.findViewById(R.id.btn_back_my_location).performClick();
        giveBack(places);
        // The switch is written to preferences when the place manager closes, not only shown.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", main));
        // The first read page is the current location, so the saved Paris moves to the second one.
        assertEquals("Paris, France", pagePlaces().get(1));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Pager item 1 is the first page pagePlaces read, the current-location page; its
        // fragment's "Address" argument carries the flag.
        assertTrue(((Address) AppRun.currentPage(main).getArguments().getSerializable("Address")).isCurrentAddress);

        // Drawer item 0 opens the same place manager, and started checks that it comes again under
        // request 110.
        main.onNavigationDrawerItemSelected(0);
        places = started();
        // The switch starts from the saved preference, not from its default.
        assertTrue(((SwitchCompat) places.findViewById(R.id.sw_current_location)).isChecked());
        ((SwitchCompat) places.findViewById(R.id.sw_current_location)).setChecked(false);
        places.findViewById(R.id.btn_back_my_location).performClick();
        giveBack(places);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", main));
        // With the switch off, the current-location page is gone and only Paris is left.
        assertEquals(Arrays.asList("Paris, France"), pagePlaces());
    }

    @Test
    public void tappingASavedPlaceShowsItsPage() {
        AppRun.savePlaces(PARIS, SYDNEY, TOKYO);
        main = AppRun.launch();
        MyLocationActivity places = open();

        // Tapping a saved row, here Sydney, chooses it and finishes the place manager with no back
        // press.
        savedRow(places, 1).performClick();
        giveBack(places);

        // MainActivity must switch to that place's page and fill in its temperature.
        assertTrue(AppRun.waitFor(() -> "Sydney, Australia".equals(title()) && !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        assertEquals(AppRun.cachedCelsius(SYDNEY), AppRun.pageText(main, R.id.tvTemperature));
    }
}
