/*
 * Chooses the start route. When settings already exist or the launch came from a widget, it
 * forwards straight to MainActivity; otherwise it shows the first-run form, stores every choice
 * and then forwards. openMain is the single way out and always finishes this activity, so it never
 * stays on the back stack. A new launch while it runs is forwarded too.
 */
package com.mivino.accuweather.accurate.weather.forecast.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Settings;
import com.mivino.accuweather.accurate.weather.forecast.utils.NotificationHelper;

/**
 * The launcher and the widgets' tap target: the settings step on the first start, then the home
 * screen, told which widget place to show.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored KEY_SETTINGS, or either widget extra, skips the form, so a widget tap before
        // first setup opens the home screen without settings.
        if (PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), this) != null || getIntent().hasExtra("KEY_LOCATION_WIDGET")
                || getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            openMain(getIntent());
            return;
        }
        setContentView(R.layout.activity_setting);
        findViewById(R.id.btn_setting_ok).setOnClickListener(v -> saveSettings());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openMain(intent);
    }

    /**
     * Each choice is stored twice: once inside the Settings object that onCreate checks, and once
     * under its own key in text or flag form.
     */
    private void saveSettings() {
        Settings settings = new Settings();
        settings.isTemperatureF = isChecked(R.id.cb_temperature_f);
        settings.isTimeFormat12 = isChecked(R.id.cb_time_12h);
        settings.isLockScreen = isChecked(R.id.cb_lock_screen);
        settings.isDailyNotification = isChecked(R.id.cb_daily_notification);
        settings.isOngoingNotification = isChecked(R.id.cb_ongoing_notification);
        boolean remember = isChecked(R.id.cb_remember);
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
        // Stored as the text "true"/"false", which PreferenceHelper reads the same as a flag
        // written with saveBooleanSPR.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", String.valueOf(remember), this);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, this);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION", settings.isDailyNotification, this);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, this);
        // Current location is always turned on at first setup, whatever the form shows.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        if (settings.isDailyNotification) {
            // Started only when chosen; the form shows only while no settings are stored.
            NotificationHelper.startDailyNotification(this);
        }
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
        openMain(getIntent());
    }

    private boolean isChecked(int id) {
        return ((CheckBox) findViewById(id)).isChecked();
    }

    /**
     * Only KEY_LOCATION_WIDGET is passed on, with KEY_HAS_WIDGET=true added beside it; a launch
     * carrying only EXTRA_APPWIDGET_ID opens the home screen with no place chosen.
     */
    private void openMain(Intent source) {
        Intent intent = new Intent(this, MainActivity.class);
        String widgetAddress = source.getStringExtra("KEY_LOCATION_WIDGET");
        if (widgetAddress != null) {
            intent.putExtra("KEY_HAS_WIDGET", true);
            intent.putExtra("KEY_LOCATION_WIDGET", widgetAddress);
        }
        startActivity(intent);
        finish();
    }
}
