/*
 * Turns the two scheduled notifications on and off with AlarmManager. Each on-method sets a
 * repeating alarm, and each off-method cancels that alarm and removes the posted notification.
 * Cancelling works only because getOngoingIntent and getDailyIntent rebuild PendingIntents that
 * match the scheduled ones in target and request code. The alarm manager matches on these when it
 * cancels.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.mivino.accuweather.accurate.weather.forecast.receiver.AlarmOngoingNotification;
import com.mivino.accuweather.accurate.weather.forecast.service.AlarmService;
import com.mivino.accuweather.accurate.weather.forecast.service.NotificationService;

import java.util.Calendar;

/**
 * Switches the two notifications on and off: the ongoing temperature notification (id 1122,
 * posted by NotificationService every 30 minutes) and the daily forecast notification (id 1100,
 * posted by AlarmService once a day at DAILY_NOTIFICATION_HOUR).
 */
public final class NotificationHelper {

    /**
     * cancel removes only a notification posted under these ids, so they must stay equal to the
     * ones the services use.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1122;
    private static final int DAILY_NOTIFICATION_ID = 1100;
    /**
     * The hour of the daily notification; AlarmService posts only in the first minutes of it.
     */
    public static final int DAILY_NOTIFICATION_HOUR = 7;

    private NotificationHelper() {
    }

    /**
     * The same PendingIntent (request code 0) each time, so the alarm is replaced rather than
     * stacked; it repeats every 30 minutes from now through AlarmOngoingNotification, and the
     * service also runs at once.
     */
    public static void showOngoingNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Calendar.getInstance().getTimeInMillis() is the current time, so the first alarm goes
        // off at once.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, getOngoingIntent(context));
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void cancelOngoingNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getOngoingIntent(context));
        // Cancelling the alarm stops later posts, and cancelling the id removes the one already
        // shown.
        NotificationManagerCompat.from(context).cancel(ONGOING_NOTIFICATION_ID);
    }

    /**
     * A daily alarm at DAILY_NOTIFICATION_HOUR:00, today if that is still ahead, else tomorrow.
     */
    public static void startDailyNotification(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, DAILY_NOTIFICATION_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: called at 09:30, 07:00 today is already past, so the first alarm is 07:00
        // tomorrow. Called at 06:00, it is 07:00 today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // After the first trigger the alarm repeats every INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getDailyIntent(context));
    }

    public static void cancelDailyNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getDailyIntent(context));
        // Same pairing as cancelOngoingNotification: the alarm first, then the posted
        // notification.
        NotificationManagerCompat.from(context).cancel(DAILY_NOTIFICATION_ID);
    }

    private static PendingIntent getOngoingIntent(Context context) {
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        // Request code 0 with the receiver class identifies this alarm. getDailyIntent uses a
        // service target and code 1100, so the two alarms never replace each other.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * AlarmService acts only on an intent that carries the alarm's hour as HOUR_OF_DAY.
     */
    private static PendingIntent getDailyIntent(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", DAILY_NOTIFICATION_HOUR);
        // The daily notification id also serves as the request code of this PendingIntent.
        return PendingIntent.getService(context, DAILY_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
