/*
 * Debounces clicks: subclasses put their work in onSafeClick, which onClick calls for the first
 * click and then again only once a full second of elapsed real time has passed.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and ignores the clicks that follow it within a
 * second, so a double tap opens a screen only once.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A zero lastClickTime means no click yet. Ignored clicks leave lastClickTime alone: after
        // clicks at 5000 and 5600 ms, the one at 6000 passes, since 6000 - 5000 = 1000 is not
        // below the interval.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(view);
    }

    public abstract void onSafeClick(View view);
}
