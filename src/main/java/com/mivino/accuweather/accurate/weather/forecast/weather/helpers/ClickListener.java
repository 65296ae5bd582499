/*
 * Callback carrying the touched view and its row position in the list.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers;

import android.view.View;

/**
 * A row of a list is being touched.
 */
public interface ClickListener {
    void onItemTouched(View view, int position);
}
