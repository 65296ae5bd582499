/*
 * Keeps the news flag under one key, read as text, so prepare must run before the first read for
 * the default to be on: without it, "" reads as false. setWeatherNewsEnabled writes the flag and
 * then posts an event, and start registers the receiver that acts on the flag.
 */
package com.mivino.accuweather.accurate.weather.forecast.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * The daily weather news setting and the screen-on receiver that shows the news pop-up. News is
 * on until the user turns it off.
 */
public class NewsSetup {

    private static final String KEY_WEATHER_NEWS = "KEY_WEATHER_NEWS";

    /**
     * Saves the default (on) the first time the app runs, so later reads find a stored value.
     */
    public static void prepare(Context context) {
        // Tests for "" rather than false, so a false that the user saved is never overwritten.
        if (PreferenceHelper.getStringKey(KEY_WEATHER_NEWS, context).isEmpty()) {
            PreferenceHelper.saveBooleanSPR(KEY_WEATHER_NEWS, true, context);
        }
    }

    /**
     * Registers ScreenStateReceiver for SCREEN_ON on the application context (BaseApplication
     * calls this once per process): a receiver in the manifest does not get SCREEN_ON.
     */
    public static void start(Context context) {
        // Registered on the application context, so it lasts as long as the process.
        context.getApplicationContext().registerReceiver(new ScreenStateReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR(KEY_WEATHER_NEWS, context);
    }

    /**
     * Saves the setting and tells the subscribers (the drawer's toggle) that it changed.
     */
    public static void setWeatherNewsEnabled(Context context, boolean enabled) {
        PreferenceHelper.saveBooleanSPR(KEY_WEATHER_NEWS, enabled, context);
        // Posted after the save, so a subscriber that reads the flag already sees the new value.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /**
     * The news check of ScreenStateReceiver, which asks for the overlay permission itself.
     */
    public static boolean canShowWeatherNews(Context context) {
        return isWeatherNewsEnabled(context);
    }
}
