/*
 * Lets fetching code reach a screen's context and report a failed update; the Volley error hook is
 * optional and does nothing unless overridden.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.listeners.update;

import android.content.Context;

import com.android.volley.VolleyError;

/**
 * A screen whose weather is fetched.
 */
public interface WeatherUpdateListener {

    /** The context the screen draws and reads its preferences with. */
    Context getAppContext();

    void onUpdateFailed();

    default void onNetworkError(VolleyError error) {
    }
}
