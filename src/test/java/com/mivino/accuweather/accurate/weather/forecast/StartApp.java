/*
 * A runnable entry point shaped as a test. It saves one place, taken from the place system
 * property or Paris by default, and launches the app. It waits until the page shows a temperature,
 * then prints the server URL and the title, temperature and summary on screen.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the weather server stand-in, then the app from its launcher to the
 * home screen of a saved place (-Dplace="name,lat,lng"), printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Splits only at the comma before the last two numbers and at the comma before the last
        // number, so commas inside the name survive. For example, "Paris, France,48.8566,2.3522"
        // becomes "Paris, France", "48.8566" and "2.3522".
        String[] place = System.getProperty("place", "Paris, France,48.8566,2.3522").split(",(?=[-0-9.]+,[-0-9.]+$)|,(?=[-0-9.]+$)");
        AppRun.savePlaces(AppRun.place(place[0], Double.parseDouble(place[1]), Double.parseDouble(place[2])));
        MainActivity main = AppRun.launch();
        // The result is not asserted, so a timeout still prints whatever the screen shows at that
        // point.
        AppRun.waitFor(() -> !AppRun.pageText(main, R.id.tvTemperature).isEmpty());
        System.out.println("Weather server stand-in: " + AppRun.SERVER.getBaseUrl());
        System.out.println("Place: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        System.out.println("Temperature: " + AppRun.pageText(main, R.id.tvTemperature) + "°C");
        System.out.println("Summary: " + AppRun.pageText(main, R.id.tvSummary));
    }
}
