package com.mivino.accuweather.accurate.weather.forecast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.activities.SettingActivity;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        assertEquals(AppRun.cachedCelsius(PARIS), AppRun.pageText(main, R.id.tvTemperature));
        assertEquals("Paris, France", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void twoPlacesGiveTwoPagesAndSwipingShowsTheSecond() {
        AppRun.savePlaces(PARIS, SYDNEY);
        MainActivity main = AppRun.launch();
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));

        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(AppRun.waitFor(() -> "Sydney, Australia".contentEquals(((TextView) main.findViewById(R.id.tvTitle)).getText())
                && !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        assertEquals(AppRun.cachedCelsius(SYDNEY), AppRun.pageText(main, R.id.tvTemperature));
    }

    @Test
    public void firstStartAsksTheSettingsSavesThemAndOpensTheHomeScreen() {
        ActivityController<SettingActivity> launcher = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = launcher.get();
        ((CheckBox) settings.findViewById(R.id.cb_temperature_f)).setChecked(true);
        settings.findViewById(R.id.btn_setting_ok).performClick();

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", settings));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", settings));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeLeaving() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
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
    }

    @Test
    public void theMinuteTickRedrawsTheShownTime() {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));
        TextView hour = AppRun.currentPage(main).getView().findViewById(R.id.tvHour);
        hour.setText("");
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(AppRun.waitFor(() -> hour.getText().toString().matches("\\d\\d:\\d\\d")));
    }
}
