/*
 * Sets up two saved places and a bound home-screen widget, launches MainActivity and waits until
 * two home pages show Celsius. It then opens the unit settings from the drawer, changes every
 * choice, and taps Done. Afterwards it checks the saved preferences, the two pages, the drawer
 * toggles, the widget update broadcast and the removal of the dialog. choose picks a row in the
 * list dialog that a format row opens, and homePages counts filled pages by the unit they show.
 */
package com.mivino.accuweather.accurate.weather.forecast.custom;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.fragments.HomeFragment;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormats;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetProvider_5x3;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unit settings, opened from the drawer of the home screen: Done saves every choice, and every
 * open home page, the drawer and the widgets follow the new units.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingsDialogTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);

    /**
     * Each format row opens a MaterialDialog list. The first idle lets its RecyclerView bind its
     * rows so the view holder exists; the second lets the choice apply and the list close before
     * the next row is tapped.
     */
    private static void choose(int position) {
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppRun.idle(Duration.ofMillis(100));
        list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.idle(Duration.ofMillis(100));
    }

    @Test
    public void doneSavesTheUnitsAndRedrawsEveryHomePageTheDrawerAndTheWidgets() {
        AppRun.savePlaces(PARIS, AppRun.place("Sydney, Australia", -33.8688, 151.2093));
        // Installs the WidgetProvider_5x3 provider and binds widget id 7 to it, so a widget exists
        // whose update Done must send; binding succeeds only after
        // setAllowedToBindAppWidgets(true).
        AppWidgetManager widgets = AppWidgetManager.getInstance(AppRun.context());
        ComponentName provider = new ComponentName(AppRun.context(), WidgetProvider_5x3.class);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        shadowOf(widgets).addInstalledProvider(info);
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        widgets.bindAppWidgetIdIfAllowed(7, provider);
        MainActivity main = AppRun.launch();
        ViewPager pager = main.findViewById(R.id.pager);
        // Moving one page ahead brings the second place's page on screen too, so two pages show
        // Celsius and Done has two pages to redraw.
        assertTrue(AppRun.waitFor(() -> homePages(main, "C") == 1));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(AppRun.waitFor(() -> homePages(main, "C") == 2));

        // The drawer is reached through MainActivity's static navigationDrawer.
        MainActivity.navigationDrawer.getView().findViewById(R.id.ll_unit_settings).performClick();
        AppRun.idle(Duration.ofSeconds(1));
        // The dialog is added as a fragment under the tag "dialog", which the last assertion also
        // uses to check that it is gone.
        UnitSettingsDialog dialog = (UnitSettingsDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
        View root = dialog.getView();
        // The toggles switch the temperature and time formats, and the list positions chosen below
        // lead to the values asserted after Done.
        root.findViewById(R.id.tg_temperature).performClick();
        root.findViewById(R.id.tg_time_format).performClick();
        root.findViewById(R.id.rl_date_format).performClick();
        choose(1);
        root.findViewById(R.id.rl_distance_format).performClick();
        choose(0);
        root.findViewById(R.id.rl_pressure_format).performClick();
        choose(1);
        root.findViewById(R.id.rl_precipitation_format).performClick();
        choose(1);
        // Clears earlier broadcasts so that only those Done sends are checked for the widget
        // update.
        shadowOf(main.getApplication()).clearBroadcastIntents();
        // Checked without running the looper: Robolectric hands both queued widget updates to one
        // receiver object and then finishes its one broadcast twice.
        root.findViewById(R.id.btn_done).performClick();

        // Each choice must be saved under its own key, and some of those keys live in
        // PreferenceHelper and some in SharedPreference.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", main));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", main));
        assertEquals(DateFormats.formats[0], SharedPreference.getString(main, "DATE_FORMAT", ""));
        assertEquals("Mph", SharedPreference.getString(main, "WIND_SPEED_UNIT", ""));
        assertEquals("inHg", SharedPreference.getString(main, "PRESSURE_UNIT", ""));
        assertEquals("in", SharedPreference.getString(main, "PRECIPITATION_UNIT", ""));

        // Both pages must follow the new unit, including the one no longer on screen, so no page
        // may still show C.
        assertEquals(0, homePages(main, "C"));
        assertEquals(2, homePages(main, "F"));
        // 12-hour time ends in AM or PM; the date matches the saved format, with a word, then two
        // digits, two digits and four digits.
        assertTrue(AppRun.pageText(main, R.id.tvSunrise).matches(".*[AP]M"));
        assertTrue(AppRun.pageText(main, R.id.tvDate).matches("\\S+ \\d\\d/\\d\\d/\\d{4}"));
        assertTrue(AppRun.pageText(main, R.id.tv_rain_probability).endsWith(main.getString(R.string.distance_mi)));
        assertTrue(AppRun.pageText(main, R.id.tvPressure).endsWith(main.getString(R.string.unit_inHg)));
        assertTrue(AppRun.pageText(main, R.id.tvPrecipitation).endsWith(main.getString(R.string.unit_in)));
        // The drawer's own toggles must show the new temperature and time format too.
        View drawer = MainActivity.navigationDrawer.getView();
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(((ToggleButton) drawer.findViewById(R.id.tg_time_format_menu)).isChecked());
        boolean widgetUpdated = false;
        // One matching broadcast aimed at the provider is enough; other broadcasts are ignored.
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            widgetUpdated |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()) && provider.equals(sent.getComponent());
        }
        assertTrue(widgetUpdated);
        // The dialog is dismissed through a fragment transaction, which is only seen once pending
        // transactions are run.
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** How many home pages of the activity show their place's temperature in the unit. */
    private static int homePages(MainActivity main, String unit) {
        // A page counts only when it has a view, a filled sunrise field (its weather has been
        // drawn) and a unit label equal to unit, for example "F".
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.getView() != null
                    && !((TextView) fragment.getView().findViewById(R.id.tvSunrise)).getText().toString().isEmpty()
                    && unit.contentEquals(((TextView) fragment.getView().findViewById(R.id.tvTypeTemperature)).getText())) {
                count++;
            }
        }
        return count;
    }
}
