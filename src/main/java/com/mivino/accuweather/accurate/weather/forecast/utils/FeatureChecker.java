/*
 * Wraps NotificationManagerCompat to tell whether the app's notifications are allowed. It holds
 * the application context, so a checker that is kept around does not keep an activity alive.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Checks whether the user lets the app post notifications, which the notification switches need.
 */
public class FeatureChecker {

    private final Context context;

    public FeatureChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
