/*
 * Checks the two notifications switched from MainActivity's drawer, the ongoing one with id 1122
 * and the daily one with id 1100, both built from the weather the app cached for Paris. Switching
 * one on schedules an AlarmManager alarm. The test fires that alarm or reads its saved intent,
 * runs onHandleIntent of NotificationService or AlarmService directly, then reads the posted
 * notification's text, icon level, flags and click target. Switching off must save "false" and
 * leave no alarm scheduled. The daily hour check reads the default time zone, so setLocalTime
 * changes it and restoreZone puts it back.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ongoing temperature notification (1122) and the daily notification (1100), switched in the
 * drawer of the running app, with the weather the app cached from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static final Address PARIS = AppRun.place("Paris, France", 48.8566, 2.3522);
    /**
     * Captured at class load so restoreZone can undo setLocalTime after every test.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppRun.context().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppRun.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The device zone that puts the wall clock at hour:minute now (AlarmService reads it so). */
    private static void setLocalTime(int hour, int minute) {
        // Takes the minute of the UTC day; the zone offset is how far the wanted minute is ahead
        // of it, wrapped into 0..1439. At UTC 23:30 (1410) with 07:01 (421) wanted,
        // (421-1410)%1440 is -989, plus 1440 gives 451, so the zone is GMT+07:31.
        long utcMinute = System.currentTimeMillis() / 60000 % 1440;
        long offset = ((hour * 60 + minute - utcMinute) % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    @Test
    public void ongoingToggleOnSavesItAndPostsTheFirstPlacesTemperatureAndOffCancelsIt() throws Exception {
        AppRun.savePlaces(PARIS);
        MainActivity main = AppRun.launch();
        // The page temperature filling in means the weather has been fetched and cached, and the
        // notification text is built from that cache.
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));

        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", main));
        AppRun.startedService(NotificationService.class);
        PendingIntent alarm = alarms().getNextScheduledAlarm().operation;
        assertTrue(shadowOf(alarm).isBroadcastIntent());
        // Sending the alarm's broadcast and idling the main looper lets its receiver record a
        // NotificationService start. The service is then built and handled by hand, since
        // Robolectric does not run intent services by itself.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = AppRun.startedService(NotificationService.class);
        Robolectric.buildIntentService(NotificationService.class, intent).create().get().onHandleIntent(intent);

        Notification notification = shadowOf(notifications()).getNotification(1122);
        assertNotNull(notification);
        Currently currently = AppRun.cachedWeather(PARIS).getCurrently();
        // The cached value is converted from Fahrenheit and rounded for the "°C" text, so 50 °F
        // becomes 10.
        int celsius = (int) Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature()));
        TextView temperature = notification.contentView.apply(AppRun.context(), null).findViewById(R.id.tv_temperature_second);
        assertEquals(celsius + "\u00b0C (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), AppRun.context()) + ")", temperature.getText().toString());
        // temp_image_c: 0..60 for 0..60 °C, 61..120 for -1..-60 °C
        assertEquals(celsius < 0 ? 60 - celsius : celsius, notification.iconLevel);
        // The ongoing notification must not be clearable by the user.
        assertFalse(Arrays.stream(shadowOf(notifications()).getActiveNotifications()).filter(n -> n.getId() == 1122).findFirst().get().isClearable());

        main.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", main));
        assertNull(shadowOf(notifications()).getNotification(1122));
        // Turning it off also removes the alarm, so none stays scheduled.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void dailyAlarmAtItsHourPostsTheTemperatureInTheChosenUnitOutsideItNothingAndOffCancelsIt() {
        AppRun.savePlaces(PARIS);
        // Saved as the string "true" before launch, so the daily text uses Fahrenheit.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", AppRun.context());
        MainActivity main = AppRun.launch();
        assertTrue(AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty()));

        main.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", main));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The daily alarm repeats every day. Its saved intent is kept so AlarmService can be run
        // by hand at chosen local times.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();

        // At 08:01 local time AlarmService posts nothing, while at 07:01 it posts, so the posting
        // hour covers 7 and not 8.
        setLocalTime(8, 1);
        Robolectric.buildIntentService(AlarmService.class, intent).create().get().onHandleIntent(intent);
        assertNull(shadowOf(notifications()).getNotification(1100));

        setLocalTime(7, 1);
        Robolectric.buildIntentService(AlarmService.class, intent).create().get().onHandleIntent(intent);
        Notification notification = shadowOf(notifications()).getNotification(1100);
        assertNotNull(notification);
        Currently currently = AppRun.cachedWeather(PARIS).getCurrently();
        // Fahrenheit text is the cached value rounded without conversion, the title is the place's
        // name, and tapping the notification opens MainActivity.
        assertEquals(Math.round(currently.getTemperature()) + "\u00b0F (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), AppRun.context()) + ")",
                shadowOf(notification).getContentText().toString());
        assertEquals("Paris, France", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        main.findViewById(R.id.tg_alarm).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", main));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
