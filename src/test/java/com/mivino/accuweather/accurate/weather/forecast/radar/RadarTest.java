/*
 * Tests the radar screen. The drawer's Radar row is tapped, the started intent is checked for
 * request code 888 and the RadarActivity class, and that intent builds the activity. The map is a
 * WebView whose shadow records two things. The last loadDataWithBaseURL call gives the page text,
 * which holds the coordinates, overlay and unit. The last loaded URL gives the javascript used for
 * a layer switch. Layers and units are stored through PreferenceHelper and SharedPreference,
 * either before opening or before a reload.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The radar screen opened from the drawer of the home screen: the map page of the place in the
 * saved layer, the layer menu, reload, the progress overlay and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    private static final Address SYDNEY = AppRun.place("Sydney, Australia", -33.8688, 151.2093);

    private MainActivity main;
    /**
     * Kept so the back test can hand the same intent to receiveResult, matching the request that
     * the home screen started.
     */
    private Intent started;

    /** Taps the drawer's Radar row on the home screen and builds the radar screen it starts. */
    private RadarActivity openRadarFromDrawer() {
        main.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(888, next.requestCode);
        started = next.intent;
        assertEquals(RadarActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through its start-up callbacks, so the tests can read the
        // loaded page straight away.
        return Robolectric.buildActivity(RadarActivity.class, started).setup().get();
    }

    /** Launches the app with Paris saved and opens its radar. */
    private RadarActivity openRadarOfParis() {
        AppRun.savePlaces(PARIS);
        main = AppRun.launch();
        return openRadarFromDrawer();
    }

    private static WebView map(RadarActivity radar) {
        return radar.findViewById(R.id.web_view_radar);
    }

    private static String loadedPage(RadarActivity radar) {
        // The shadow returns the last loadDataWithBaseURL call, so a later javascript: URL load
        // leaves this text unchanged. Before any such call it is null, and reading data would
        // throw.
        return shadowOf(map(radar)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a view of the radar screen; ButterKnife takes the next tap once the main looper has run. */
    private static void click(RadarActivity radar, int viewId) {
        radar.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the layer row of the open menu at the given grid position. */
    private static void tapLayer(RadarActivity radar, int position) {
        ViewGroup menu = radar.findViewById(R.id.fr_drop_menu_radar);
        RecyclerView grid = menu.findViewById(R.id.rv_drop_menu);
        // The grid has no view holders until it is measured and laid out. A fixed 1080 width and
        // an up-to-1920 height give it room to bind the rows, so findViewHolderForAdapterPosition
        // does not return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_type_radar_item).performClick();
    }

    @Test
    public void radarOfTheSavedPlaceLoadsItsPageInTheSavedLayer() {
        PreferenceHelper.setRadarType(AppRun.context(), "RAIN_SNOW");
        RadarActivity radar = openRadarOfParis();

        String page = loadedPage(radar);
        // The coordinates must appear with this exact spacing, since contains matches the
        // substring literally.
        assertTrue(page.contains("lat: 48.8566, lon: 2.3522"));
        assertTrue(page.contains("W.setOverlay('rain');"));
        assertEquals("Paris, France", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
        assertEquals(radar.getString(R.string.lbl_rain_snow), ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
    }

    @Test
    public void theMenuSavesTheFirstLayerThenAChosenLayerIsSavedAndSwitchedOnThePage() {
        RadarActivity radar = openRadarOfParis();
        click(radar, R.id.iv_drop_menu);
        RecyclerView grid = radar.findViewById(R.id.rv_drop_menu);
        // Opening the menu with no layer stored must list 8 layers and store WIND, the one
        // expected first.
        assertEquals(8, grid.getAdapter().getItemCount());
        assertEquals("WIND", PreferenceHelper.getRadarType(radar));

        // Position 2 is expected to be TEMPERATURE. The switch must arrive as a javascript: URL
        // that sets the overlay and then the Celsius metric, not as a new page, and the menu must
        // close afterwards.
        tapLayer(radar, 2);

        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(radar));
        assertEquals("javascript:W.setOverlay('temp');\nW.overlays.temp.setMetric('°C');\n", shadowOf(map(radar)).getLastLoadedUrl());
        assertEquals(radar.getString(R.string.settings_temperature), ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }

    @Test
    public void withNoNetworkTheMenuDoesNotOpenAndAnOpenMenuKeepsTheLayer() {
        PreferenceHelper.setRadarType(AppRun.context(), "CLOUDS");
        RadarActivity radar = openRadarOfParis();
        ConnectivityManager connectivity = (ConnectivityManager) radar.getSystemService(Context.CONNECTIVITY_SERVICE);

        click(radar, R.id.iv_drop_menu);
        // The network is removed only after the menu has opened. So the tap on layer 0 meets no
        // network: one toast, the layer unchanged, no URL loaded.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapLayer(radar, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("CLOUDS", PreferenceHelper.getRadarType(radar));
        assertNull(shadowOf(map(radar)).getLastLoadedUrl());

        // Once the menu is closed, opening it again with no network must keep it hidden and show a
        // second toast with the network_not_found text.
        click(radar, R.id.iv_close_radar);
        click(radar, R.id.iv_drop_menu);
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadBuildsThePageAgainWithTheUnitSetSince() {
        PreferenceHelper.setRadarType(AppRun.context(), "WIND");
        RadarActivity radar = openRadarOfParis();
        // No wind unit has been stored yet, so the page built on opening carries km/h.
        assertTrue(loadedPage(radar).contains("setMetric('km/h')"));

        // The unit changes after the page was built, so mph can only come from reload rebuilding
        // it; a stored "Mph" appears as 'mph'.
        SharedPreference.setString(radar, "WIND_SPEED_UNIT", "Mph");
        click(radar, R.id.btn_radar_reload);

        assertTrue(loadedPage(radar).contains("setMetric('mph')"));
    }

    @Test
    public void thePressureLayerIsInTheChosenPressureUnit() {
        PreferenceHelper.setRadarType(AppRun.context(), "PRESSURE");
        SharedPreference.setString(AppRun.context(), "PRESSURE_UNIT", "inHg");
        RadarActivity radar = openRadarOfParis();
        assertTrue(loadedPage(radar).contains("W.setOverlay('pressure');"));
        assertTrue(loadedPage(radar).contains("setMetric('inHg')"));
    }

    @Test
    public void theProgressOverlayShowsWhileThePageLoadsAndTheTimeoutHidesIt() {
        RadarActivity radar = openRadarOfParis();
        WebView map = map(radar);
        View progress = radar.findViewById(R.id.rl_progress);

        // The WebViewClient's callbacks are called directly with "about:blank". A page start must
        // hide the map and show the progress overlay.
        shadowOf(map).getWebViewClient().onPageStarted(map, "about:blank", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, map.getVisibility());
        // Ninety-one seconds of clock must be enough for the timeout to hide the overlay with no
        // onPageFinished.
        AppRun.idle(Duration.ofSeconds(91));
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(map).getWebViewClient().onPageStarted(map, "about:blank", null);
        // A finished page hides the overlay and shows the map again.
        shadowOf(map).getWebViewClient().onPageFinished(map, "about:blank");
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, map.getVisibility());
    }

    @Test
    public void theRadarOfThePlaceOnScreenReturnsOnBackToThatPlace() {
        AppRun.savePlaces(PARIS, SYDNEY);
        main = AppRun.launch();
        ViewPager pager = main.findViewById(R.id.pager);
        // Paging on once puts Sydney on screen. Waiting for its title ensures the radar opens for
        // the place shown, not the first saved one.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(AppRun.waitFor(() -> "Sydney, Australia".contentEquals(((TextView) main.findViewById(R.id.tvTitle)).getText())));
        RadarActivity radar = openRadarFromDrawer();
        assertTrue(loadedPage(radar).contains("lat: -33.8688, lon: 151.2093"));

        click(radar, R.id.btn_back_radar);
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(radar).getResultCode());
        // The radar's result is passed to the home screen through the shadow's receiveResult.
        // Afterwards the home title must still be Sydney.
        shadowOf(main).receiveResult(started, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        assertEquals("Sydney, Australia", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }
}
