/*
 * Wraps the location checks and a repeating alarm for LocationService. isLocationEnabled asks the
 * location manager, and requestEnable sends the user to the system settings. schedule and
 * isScheduled share one PendingIntent identity, built from request code 1133 and the
 * LocationService intent. The class keeps no state besides its lazily created single instance, so
 * each method depends only on the context passed in.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.mivino.accuweather.accurate.weather.forecast.service.LocationService;

/**
 * Whether the device's location is on, the way to the screen that turns it on, and the periodic
 * check that starts LocationService so the current place stays up to date while the lock screen
 * is on.
 */
public class LocationSettingsChecker {

    /**
     * Part of the PendingIntent identity. schedule and isScheduled must use the same code and
     * target for the check to find the alarm.
     */
    private static final int REQUEST_CODE_LOCATION_CHECK = 1133;
    private static LocationSettingsChecker instance;

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized LocationSettingsChecker getInstance() {
        if (instance == null) {
            instance = new LocationSettingsChecker();
        }
        return instance;
    }

    /**
     * On when either the GPS or the network provider is enabled.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; with both off, the location counts as disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system location settings; NEW_TASK lets it start from any context.
     */
    public void requestEnable(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True while the check's alarm is set: its PendingIntent exists.
     */
    public boolean isScheduled(Context context) {
        // With FLAG_NO_CREATE, getService returns null instead of creating the PendingIntent, so
        // this call only looks.
        return PendingIntent.getService(context, REQUEST_CODE_LOCATION_CHECK, new Intent(context, LocationService.class), PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Starts LocationService now and then every 30 minutes.
     */
    public void schedule(Context context) {
        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so scheduling again replaces the
        // alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE_LOCATION_CHECK, new Intent(context, LocationService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device for each start.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }
}
