/*
 * Drives the lock screen end to end under Robolectric. turnOnFromHome saves Paris, launches
 * MainActivity, waits for Paris weather to be cached, presses the lock button and creates the
 * ServiceLockScreen that the click started. screenOn broadcasts SCREEN_ON, runs the LockScreen
 * service whose start that broadcast recorded, and finds the overlay window by its root id. Tests
 * then read the overlay's views, drag the unlock bar, use the settings dialog, or change cached
 * data, connectivity, boot and call state. They check KEY_LOCK_SCREEN, stopped services and the
 * window list, all read through Robolectric shadows.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.activities.SettingActivity;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.weather.customview.UnlockBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen from the home screen's lock button: ServiceLockScreen hears SCREEN_ON, the
 * overlay of the first saved place, its unlock bar, swipe and settings dialog, turning it off.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Built once for the class; each test saves it as the place whose weather the overlay shows
     * and cached() reads.
     */
    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);

    @Before
    public void allowOverlays() {
        // Runs before every test to grant the draw-over-apps permission, since the overlay is
        // added through WindowManager, which the helpers below inspect.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static WeatherEntity cached() {
        // Returns null until the app has stored weather for Paris; turnOnFromHome waits for that.
        return AppRun.cachedWeather(PARIS);
    }

    /** Every window the app has on the screen. */
    private static int windows() {
        WindowManager windowManager = (WindowManager) AppRun.context().getSystemService(Context.WINDOW_SERVICE);
        // Counts every view in the shadow WindowManager, so a test can compare the totals before
        // and after the lock screen goes away.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size();
    }

    /** The lock screen's window, null while none is shown. */
    private static View overlay() {
        WindowManager windowManager = (WindowManager) AppRun.context().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Other app windows can be present at the same time, so the lock screen is picked out
            // by its root view id.
            if (view.getId() == R.id.view_main_lock_screen) {
                return view;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing; a view that is not a
        // TextView fails the cast.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Launches the app with Paris saved (its weather cached) and presses the lock button. */
    private static MainActivity turnOnFromHome() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        // Waits until the launch's fetch has cached Paris weather, so the button is pressed with
        // data ready for the overlay.
        assertTrue(AppRun.waitFor(() -> cached() != null));
        main.findViewById(R.id.ll_lock_home).performClick();
        // Robolectric only records the start requested by the click, so the service is built,
        // created and started by hand.
        Intent service = AppRun.startedService(ServiceLockScreen.class);
        assertNotNull(service);
        Robolectric.buildService(ServiceLockScreen.class, service).create().startCommand(0, 1);
        return main;
    }

    /** The screen goes on: the lock screen service the receiver starts runs; its window, if any. */
    public static View screenOn() {
        AppRun.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers the broadcast to its receiver, and that receiver is what
        // records the LockScreen start read next.
        shadowOf(AppRun.context().getMainLooper()).idle();
        Intent lockScreen = AppRun.startedService(LockScreen.class);
        // When no start is recorded, no overlay is added, overlay() returns null, and tests use
        // that to assert nothing is shown.
        if (lockScreen != null) {
            Robolectric.buildService(LockScreen.class, lockScreen).create().startCommand(0, 1);
            shadowOf(AppRun.context().getMainLooper()).idle();
        }
        return overlay();
    }

    @Test
    public void lockButtonThenScreenOnShowsThePlaceWithItsTemperature() {
        MainActivity main = turnOnFromHome();
        // The button stores KEY_LOCK_SCREEN as a boolean, read here with getBooleanSPR.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", main));

        View lock = screenOn();
        assertNotNull(lock);
        assertEquals("Paris, France", text(lock, R.id.tv_address_lock));
        // The cached temperature passed through AppRun.celsius must match the shown text exactly,
        // and with no Fahrenheit preference saved the unit label reads "c".
        assertEquals(AppRun.celsius(cached().getCurrently().getTemperature()), text(lock, R.id.tv_temperature_lock));
        assertEquals("c", text(lock, R.id.tv_type_temperate_lock));
    }

    @Test
    public void draggingTheUnlockBarToItsEndOrSwipingThePageAsideRemovesTheLockScreen() {
        turnOnFromHome();
        // Counted before screenOn adds the overlay, so getting the same count back after the
        // unlock shows the overlay's window was removed and nothing was left behind.
        int before = windows();
        UnlockBar bar = screenOn().findViewById(R.id.iv_unlock);
        long now = SystemClock.uptimeMillis();
        // The touches run along the bar's vertical middle from x=1. A move to half the width keeps
        // the lock screen and a move to the full width removes it; on a 400-pixel bar, x=200 is
        // not enough and x=400 is.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        assertNotNull(overlay());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        assertNull(overlay());
        assertEquals(before, windows());

        ((SwipeLayout) screenOn()).open(false, true);
        assertNull(overlay());
    }

    @Test
    public void theCameraButtonOpensTheAppFromItsLauncherAndRemovesTheLockScreen() {
        turnOnFromHome();
        View lock = screenOn();
        // Drains the activity starts recorded so far, so the next one read can only come from the
        // camera button.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        lock.findViewById(R.id.iv_camera_lock).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        // The click must start SettingActivity and remove the overlay.
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertNull(overlay());
    }

    @Test
    public void theNetworkLostAsTheLockScreenStartsLeavesTheCachedWeatherWithoutASpinner() {
        turnOnFromHome();
        AppRun.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(AppRun.context().getMainLooper()).idle();
        Intent lockScreen = AppRun.startedService(LockScreen.class);
        // The network is dropped after SCREEN_ON is delivered but before the service starts, so
        // the lock screen starts offline. It must still show the cached temperature, toast the
        // network_not_found string and leave the refresh spinner off.
        shadowOf((ConnectivityManager) AppRun.context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(LockScreen.class, lockScreen).create().startCommand(0, 1);
        View lock = overlay();
        assertEquals(AppRun.celsius(cached().getCurrently().getTemperature()), text(lock, R.id.tv_temperature_lock));
        assertEquals(AppRun.context().getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) lock.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    @Test
    public void turningItOffFromHomeStopsTheServiceAndScreenOnShowsNothing() {
        MainActivity main = turnOnFromHome();
        // A second click on the same button while the lock screen is on opens a dialog, and its
        // positive button confirms turning it off.
        main.findViewById(R.id.ll_lock_home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();

        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", main));
        // Robolectric records stopped services, and the first one recorded must be
        // ServiceLockScreen.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Once the lock screen is off, SCREEN_ON records no LockScreen start, so screenOn returns
        // null.
        assertNull(screenOn());
    }

    @Test
    public void withFahrenheitChosenTheListsShowFahrenheit() {
        // The unit flag is the string "true", not a boolean, so it is saved with saveStringSPR
        // before the app starts.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", AppRun.context());
        turnOnFromHome();
        View lock = screenOn();
        WeatherEntity weather = cached();

        assertEquals("f", text(lock, R.id.tv_type_temperate_lock));
        View hour = ((RecyclerView) lock.findViewById(R.id.rv_hour_weather)).getChildAt(0);
        // In Fahrenheit the lists show the cached values rounded with no conversion, so 71.6 shows
        // as 72.
        assertEquals(String.valueOf(Math.round(weather.getHourly().getData().get(0).getTemperature())), text(hour, R.id.tvTemperature));
        View day = ((RecyclerView) lock.findViewById(R.id.rv_day_lock_details)).getChildAt(0);
        assertEquals(String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())), text(day, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())), text(day, R.id.tvMinTemperature));
    }

    @Test
    public void settingsDoneWithTheLockOffSavesBothTogglesAndTheHomeScreenFollows() {
        MainActivity main = turnOnFromHome();
        ToggleButton drawerLock = main.findViewById(R.id.tg_lock_screen);
        // The drawer toggle must already reflect the lock button's change before the settings
        // dialog turns the lock off.
        assertTrue(drawerLock.isChecked());

        screenOn().findViewById(R.id.iv_setting_lock).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((ToggleButton) settings.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_screen_menu)).setChecked(true);
        // Done saves both toggles together: the lock off as a boolean, and the daily notification
        // on as the string "true".
        settings.findViewById(R.id.tvDoneLock).performClick();
        shadowOf(main.getMainLooper()).idle();

        assertNull(overlay());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", main));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", main));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The drawer toggle in MainActivity is a separate view, and it too must end unchecked once
        // the main looper runs.
        assertFalse(drawerLock.isChecked());
    }

    @Test
    public void weatherOlderThanFifteenMinutesIsFetchedAnewAndShown() {
        turnOnFromHome();
        // Copies the cached Paris weather through a Gson tree to set currently.temperature to 212
        // and the update time to 16 minutes ago, just past the fifteen-minute limit. It then saves
        // the copy back under Paris's address id. 212 °F is 100 °C, which is why the wait below
        // treats a shown "100" as the stale value.
        JsonObject json = new Gson().toJsonTree(cached()).getAsJsonObject();
        json.getAsJsonObject("currently").addProperty("temperature", 212);
        WeatherEntity old = new Gson().fromJson(json, WeatherEntity.class);
        old.setUpdatedTime(System.currentTimeMillis() - 16 * 60 * 1000L);
        ApplicationModules.getInstants().saveWeatherData(AppRun.context(), ApplicationModules.getAddressId(PARIS), old);

        View lock = screenOn();
        // Waits until fresh weather has been saved within the last minute and the overlay no
        // longer shows the stale 100, then checks the overlay against the new cache.
        assertTrue(AppRun.waitFor(() -> System.currentTimeMillis() - cached().getUpdatedTime() < 60 * 1000L
                && !"100".equals(text(lock, R.id.tv_temperature_lock))));
        assertEquals(AppRun.celsius(cached().getCurrently().getTemperature()), text(lock, R.id.tv_temperature_lock));
    }

    @Test
    public void withoutCachedWeatherAndTheServerDownTheLockScreenCanStillBeSwipedAway() throws IOException {
        AppRun.savePlaces(PARIS);
        // The lock screen is turned on by the preference alone, with no MainActivity launch, so
        // nothing has fetched Paris weather.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, AppRun.context());
        AppRun.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(AppRun.context().getMainLooper()).idle();
        // BOOT_COMPLETED is what records the ServiceLockScreen start here, and only create() is
        // run on it.
        Robolectric.buildService(ServiceLockScreen.class, AppRun.startedService(ServiceLockScreen.class)).create();
        // The server goes down only after the service exists, so every request the lock screen
        // makes fails.
        AppRun.serverDown();
        try {
            View lock = screenOn();
            assertNotNull(lock);
            // The unlock bar is waited for before the swipe, because without cached weather it may
            // not be in the view tree at once.
            assertTrue(AppRun.waitFor(() -> lock.findViewById(R.id.iv_unlock) != null));
            ((SwipeLayout) lock).open(false, true);
            assertNull(overlay());
        } finally {
            AppRun.serverBack();
        }
    }

    @Test
    public void bootStartsTheLockScreenAndLeavesItShowingOnScreenOnButNotDuringACall() {
        AppRun.savePlaces(PARIS);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, AppRun.context());
        AppRun.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(AppRun.context().getMainLooper()).idle();
        Intent service = AppRun.startedService(ServiceLockScreen.class);
        // Boot with the preference set records a LockScreen start right away, alongside the
        // ServiceLockScreen start.
        assertNotNull(AppRun.startedService(LockScreen.class));
        Robolectric.buildService(ServiceLockScreen.class, service).create();
        assertNotNull(screenOn());

        // A second boot with GPS enabled and a ringing call must record no LockScreen start, so
        // the lock screen stays away during a call.
        shadowOf((android.location.LocationManager) AppRun.context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf((TelephonyManager) AppRun.context().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppRun.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(AppRun.context().getMainLooper()).idle();
        assertNull(AppRun.startedService(LockScreen.class));
    }
}
