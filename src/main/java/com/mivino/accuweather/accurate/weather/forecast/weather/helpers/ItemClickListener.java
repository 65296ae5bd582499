/*
 * Callback carrying the tapped view, its row position and a caller-defined boolean.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers;

import android.view.View;

/**
 * A row of a list was tapped.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, boolean status);
}
