/*
 * Callers pass the tapped view together with a boolean whose meaning each caller and implementer
 * set.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.helpers;

import android.view.View;

/**
 * A button or row of a list was tapped; the view tells which one.
 */
public interface AddressListener {
    void onAction(View view, boolean status);
}
