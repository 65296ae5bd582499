/*
 * Checks each toggle in the drawer: a tap stores a string preference and changes what it controls.
 * What it controls ranges from the home page's text and images to the lock-screen service and the
 * overlay permission request. Every test stores Paris and the remembered-settings flag in @Before.
 * launch then waits for a temperature, opens the drawer and clears the service record. Because of
 * that clearing, service assertions see only what the toggle started.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.service.LockScreenTest;
import com.mivino.accuweather.accurate.weather.forecast.service.ServiceLockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's toggles, used from the home screen: each saves its preference and reaches what it
 * switches. The first start remembered its settings (KEY_REMEMBER), which the unit toggles need.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTogglesTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    private MainActivity main;

    @Before
    public void savePlaceAndRememberedSettings() {
        AppRun.savePlaces(PARIS);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", AppRun.context());
    }

    private void launch() {
        main = AppRun.launch();
        // The waitFor result is asserted, so a page that never draws fails here rather than in a
        // later text comparison.
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        NavigationDrawerRowsTest.openDrawer(main);
        // Services started during launch are removed from the shadow's record, so
        // getNextStartedService later returns the one the lock toggle started.
        shadowOf(main.getApplication()).clearStartedServices();
    }

    private ToggleButton toggle(int id) {
        return MainActivity.navigationDrawer.getView().findViewById(id);
    }

    private String pref(String key) {
        return PreferenceHelper.getStringKey(key, main);
    }

    @Test
    public void fahrenheitSavesTheUnitAndRedrawsTheHomePage() {
        launch();
        WeatherEntity entity = AppRun.cachedWeather(PARIS);
        toggle(R.id.tgTemperature).performClick();
        assertEquals("true", pref("KEY_FAHRENHEIT_TEMPERATURE"));
        // With Fahrenheit on, the page must show the cached temperature rounded without
        // conversion; a cached 71.6 would show as "72".
        assertEquals(String.valueOf(Math.round(entity.getCurrently().getTemperature())), AppRun.pageText(main, R.id.tvTemperature));
        assertEquals("F", AppRun.pageText(main, R.id.tvTypeTemperature));

        toggle(R.id.tgTemperature).performClick();
        assertEquals("false", pref("KEY_FAHRENHEIT_TEMPERATURE"));
        assertEquals("C", AppRun.pageText(main, R.id.tvTypeTemperature));
    }

    @Test
    public void twelveHourTimeSavesTheFormatAndRedrawsTheSunTimes() {
        launch();
        // matches needs the whole string to fit, hence the leading ".*". Checking for no AM or PM
        // first proves that the toggle caused the change.
        assertFalse(AppRun.pageText(main, R.id.tvSunrise).matches(".*[AP]M"));
        toggle(R.id.tg_time_format_menu).performClick();
        assertEquals("true", pref("KEY_FORMAT_TIME_12H"));
        assertTrue(AppRun.pageText(main, R.id.tvSunrise).matches(".*[AP]M"));
    }

    @Test
    public void lockScreenStartsTheServiceAndTurnsOffOnlyAfterAsking() {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        ImageView lockIcon = main.findViewById(R.id.iv_lock_home);
        toggle(R.id.tg_lock_screen).performClick();
        assertEquals("true", pref("KEY_LOCK_SCREEN"));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_lock_home, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());

        toggle(R.id.tg_lock_screen).performClick();
        // Switching the lock screen off first shows a confirmation dialog. Until its positive
        // button is tapped, the preference stays "true".
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("true", pref("KEY_LOCK_SCREEN"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 100 ms idle lets the work after the confirmation run before the preference, the
        // stopped service and the icon are read.
        AppRun.idle(Duration.ofMillis(100));
        assertEquals("false", pref("KEY_LOCK_SCREEN"));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.ic_unlock_home, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockScreenWithoutTheOverlayPermissionAsksForItAndIsOnOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        toggle(R.id.tg_lock_screen).performClick();
        // Without the permission, the tap opens the overlay settings for a result and stores
        // nothing. The preference therefore reads as the empty string, not "false".
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals("", pref("KEY_LOCK_SCREEN"));
        // The permission is granted in the settings shadow before the result is delivered, so the
        // result handler sees it granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("true", pref("KEY_LOCK_SCREEN"));
    }

    @Test
    public void anUnlockFromTheLockScreenUnchecksWithoutAskingAndLeavesTheNextChangeToTheUser() {
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        toggle(R.id.tg_lock_screen).performClick();
        assertEquals("true", pref("KEY_LOCK_SCREEN"));
        // The service is built from the very intent the toggle started, and create() runs its
        // start-up.
        Robolectric.buildService(ServiceLockScreen.class, AppRun.startedService(ServiceLockScreen.class)).create();
        // The overlay permission is withdrawn: the lock screen asks for it at one screen-on, and at
        // the next turns itself off and says so (LockScreen.ensureOverlayPermission).
        ShadowSettings.setCanDrawOverlays(false);
        // Earlier dialogs are cleared, so the null check below sees only what the two screen-on
        // events showed.
        ShadowDialog.reset();
        LockScreenTest.screenOn();
        LockScreenTest.screenOn();
        assertEquals("false", pref("KEY_LOCK_SCREEN"));
        assertFalse(toggle(R.id.tg_lock_screen).isChecked());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ShadowSettings.setCanDrawOverlays(true);
        // A single tap must turn it back on, so the unlock left the toggle in a plain unchecked
        // state.
        toggle(R.id.tg_lock_screen).performClick();
        assertEquals("true", pref("KEY_LOCK_SCREEN"));
    }

    @Test
    public void hideBackgroundSavesAndClearsTheHomeBackground() {
        launch();
        toggle(R.id.tg_hide_bg).performClick();
        assertEquals("true", pref("KEY_HIDE_BG_IMAGE"));
        ImageView background = main.findViewById(R.id.ivHome);
        assertEquals(R.drawable.nobg, shadowOf(background.getDrawable()).getCreatedFromResId());
    }
}
