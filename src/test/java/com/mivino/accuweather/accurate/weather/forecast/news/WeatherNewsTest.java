/*
 * Tests the pop-up that a screen-on broadcast brings up. screenOn sends ACTION_SCREEN_ON, runs the
 * main looper, and returns the GetDataService intent the app started, or null. Each test then
 * builds that service itself. overlays reads the window manager shadow's views, so showing the
 * pop-up adds one view and closing it removes one. The last test turns the news off from the
 * drawer, then on again, and follows the overlay permission request.
 */
package com.mivino.accuweather.accurate.weather.forecast.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.service.ServiceLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather news pop-up: a SCREEN_ON reaches the receiver that the app registered at its start,
 * which starts GetDataService; it shows the first place's weather over the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);

    /**
     * Read afresh on each call, so a size taken earlier serves as the baseline for views added
     * later.
     */
    private static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(AppRun.context().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** SCREEN_ON as the system sends it; the intent of GetDataService if the app started it. */
    private static Intent screenOn() {
        AppRun.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The receiver runs only when the main looper is idled; without this, no service would be
        // recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        return AppRun.startedService(GetDataService.class);
    }

    @Test
    public void newsOnScreenOnShowsTheFirstPlacesTemperatureAndCloseStopsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        // The screen goes on ten minutes after the app cached the weather.
        WeatherEntity cached = AppRun.cachedWeather(PARIS);
        // Moving the stored time back by 10 × 60 × 1000 = 600000 ms makes the cache ten minutes
        // old. It is saved back under the place's id.
        cached.setUpdatedTime(cached.getUpdatedTime() - 10 * 60 * 1000);
        ApplicationModules.getInstants().saveWeatherData(main, ApplicationModules.getAddressId(PARIS), cached);
        int windows = overlays().size();

        ServiceController<GetDataService> service = Robolectric.buildService(GetDataService.class, screenOn()).create();
        // onCreate must add exactly one window, and the last view in the list is taken to be the
        // pop-up.
        assertEquals(windows + 1, overlays().size());
        View news = overlays().get(overlays().size() - 1);
        // The expected text converts the cached Fahrenheit value to Celsius and rounds it; for
        // example, 50.0 becomes 10.0 and shows as "10°C".
        long celsius = Math.round(WeatherUtils.convertFahrenheitToCelsius(AppRun.cachedWeather(PARIS).getCurrently().getTemperature()));
        assertEquals(celsius + "\u00b0C", ((TextView) news.findViewById(R.id.tv_news_temperature)).getText().toString());
        assertEquals("Paris, France", ((TextView) news.findViewById(R.id.tv_news_address)).getText().toString());
        // Shown from the cache, which keeps its age, so the app still refreshes it when it is due.
        assertEquals(cached.getUpdatedTime(), AppRun.cachedWeather(PARIS).getUpdatedTime());
        // Ads are on; the ad stand-in fills nothing, so the ad slot is hidden.
        assertTrue(AppRun.waitFor(() -> news.findViewById(R.id.fl_news_ad).getVisibility() == View.GONE));

        news.findViewById(R.id.tv_news_close).performClick();
        assertEquals(windows, overlays().size());
        // Close must remove the window and make the service stop itself rather than be stopped
        // from outside.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutCachedWeatherScreenOnFetchesItFromTheStandInAndShowsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        AppRun.savePlaces(PARIS);
        int windows = overlays().size();

        // Nothing is launched or cached first, so the service has to fetch the weather. Because
        // that takes time, the window is awaited with waitFor.
        Robolectric.buildService(GetDataService.class, screenOn()).create();
        assertTrue(AppRun.waitFor(() -> overlays().size() == windows + 1));
        long celsius = Math.round(WeatherUtils.convertFahrenheitToCelsius(AppRun.cachedWeather(PARIS).getCurrently().getTemperature()));
        assertEquals(celsius + "\u00b0C", ((TextView) overlays().get(windows).findViewById(R.id.tv_news_temperature)).getText().toString());
    }

    @Test
    public void newsTurnedOffInTheDrawerShowsNothingOnScreenOnAndOnAgainAsksForTheOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        ToggleButton news = main.findViewById(R.id.tg_daily_weather_news);

        // The tap first checks the toggle. The dialog's negative button then switches the news off
        // and unchecks it again.
        news.performClick();
        assertTrue(news.isChecked());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(NewsSetup.isWeatherNewsEnabled(main));
        assertFalse(news.isChecked());
        // With the news off, a screen-on starts no GetDataService at all.
        assertNull(screenOn());

        // The permission is withdrawn before the news is switched on again. The news setting then
        // reads enabled at once, while the dialog shown is the permission request.
        ShadowSettings.setCanDrawOverlays(false);
        news.performClick();
        assertTrue(NewsSetup.isWeatherNewsEnabled(main));
        MaterialDialog permission = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(permission.isShowing());
        assertEquals(main.getString(R.string.lbl_today_weather_news), permission.getTitleView().getText().toString());

        // Granted: the news may draw, and the lock screen stays off.
        permission.getActionButton(DialogAction.POSITIVE).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        // Granting the overlay for the news must not switch on the lock screen or start its
        // service.
        assertFalse(PreferenceHelper.isLockScreenEnable(main));
        assertNull(AppRun.startedService(ServiceLockScreen.class));
    }
}
