/*
 * Drives the app under Robolectric for the tests. A WeatherServer is started once on a free
 * loopback port, and its base URL goes into the weather.server system property. The helpers then
 * seed saved places and settings, launch SettingActivity and follow it to MainActivity, read the
 * text of the visible home page, place widgets, and pump the main looper. Every launch path first
 * re-enables ButterKnife clicks. serverDown and serverBack switch the property between a dead port
 * and the running server.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.activities.SettingActivity;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.fragments.HomeFragment;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Geometry;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Location;
import com.mivino.accuweather.accurate.weather.forecast.models.Settings;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its launcher does, against the weather server stand-in on a loopback port.
 */
public final class AppRun {

    public static final WeatherServer SERVER;

    static {
        try {
            // Port 0 lets the system choose a free port. The place given here is what the tests
            // later expect as the IP place: the title "London,United Kingdom" at 51.5074, -0.1278.
            SERVER = WeatherServer.start(0, "London", "United Kingdom", "GB", 51.5074, -0.1278);
        } catch (java.io.IOException e) {
            // A static initializer cannot throw the checked IOException. A failed start therefore
            // surfaces as an error while loading AppRun, and every test that uses it fails.
            throw new IllegalStateException(e);
        }
        System.setProperty("weather.server", SERVER.getBaseUrl());
    }

    private AppRun() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** The Celsius temperature of the place as the stand-in answered it and the app cached it. */
    public static String cachedCelsius(Address place) {
        return celsius(cachedWeather(place).getCurrently().getTemperature());
    }

    /** A temperature of the stand-in (°F) as the app shows it in °C. */
    public static String celsius(double fahrenheit) {
        // Converts with (F - 32) × 5 / 9 and rounds to the nearest whole number. For example, 68
        // gives 20 and the string "20", and 14 gives "-10".
        return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9));
    }

    /** Saves the places and the settings of an earlier first start. */
    public static void savePlaces(Address... places) {
        PreferenceHelper.saveObjectSPR(new Settings(), "KEY_SETTINGS", context());
        // Places are added in argument order, so in StartTest the first argument becomes the first
        // page and the second the next.
        for (Address place : places) {
            Preference.addAddressInDB(context(), place);
        }
    }

    /** The weather of the place as the app cached it. */
    public static WeatherEntity cachedWeather(Address place) {
        return ApplicationModules.getInstants().getWeatherData(context(), ApplicationModules.getAddressId(place));
    }

    /** The next intent the app started for the service, or null. */
    public static Intent startedService(Class<? extends Service> service) {
        Intent intent;
        // Each pass removes an intent from the started-service queue. Intents for other services
        // are thrown away, so a later call cannot find them again.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Launches the launcher activity with the given intent and follows it to MainActivity. */
    public static MainActivity launch(Intent launcherIntent) {
        enableButterKnifeClicks();
        // setup() runs the activity through create, start and resume, as a real launch does.
        ActivityController<SettingActivity> launcher = Robolectric.buildActivity(SettingActivity.class, launcherIntent).setup();
        return follow(launcher.get());
    }

    /** A fresh install's start: the settings step with the given boxes ticked, then OK, to MainActivity. */
    public static MainActivity firstStart(int... tickedIds) {
        enableButterKnifeClicks();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : tickedIds) {
            ((CheckBox) settings.findViewById(id)).setChecked(true);
        }
        // Clicking OK only after the boxes are ticked means the choices are in place when the
        // settings step finishes.
        settings.findViewById(R.id.btn_setting_ok).performClick();
        return follow(settings);
    }

    private static MainActivity follow(SettingActivity launcher) {
        // The intent the launcher started is used to build MainActivity, so any extras it carries
        // reach the home screen.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This advances the main looper's clock by eight seconds, so tasks the app posted with a
        // delay up to then run before the caller sees the activity.
        idle(Duration.ofSeconds(8));
        return main;
    }

    /**
     * ButterKnife lets one click through, then waits for the main looper to allow the next; a test
     * that ended before the looper ran would leave every later test's clicks swallowed.
     */
    private static void enableButterKnifeClicks() {
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // The field is static, so the receiver passed to setBoolean is null.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MainActivity launch() {
        return launch(new Intent(context(), SettingActivity.class));
    }

    /** The home page on screen: the pager's visible HomeFragment. */
    public static HomeFragment currentPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // A ViewPager keeps neighbouring pages alive, so only the user-visible hint picks the
            // page on screen.
            if (fragment instanceof HomeFragment && fragment.getUserVisibleHint()) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    /** The text of a view of the home page on screen, "" while there is none. */
    public static String pageText(MainActivity main, int viewId) {
        HomeFragment page = currentPage(main);
        if (page == null || page.getView() == null) {
            // An empty string instead of null lets waitFor conditions call isEmpty or equals
            // before the first page exists.
            return "";
        }
        return String.valueOf(((TextView) page.getView().findViewById(viewId)).getText());
    }

    /**
     * Places a widget of the provider on the home screen, as a launcher does: the provider is
     * installed and its explicit broadcasts reach it alone (Robolectric hands an explicit
     * APPWIDGET_UPDATE to every receiver of that action, so the other widget providers step aside).
     */
    public static int placeWidget(Class<? extends AppWidgetProvider> provider, int layoutId) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context(), provider);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context()));
        host.addInstalledProvider(info);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only the requested provider class stays registered; all other AppWidgetProvider
            // receivers are unregistered.
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider && wrapper.broadcastReceiver.getClass() != provider) {
                context().unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        // Returns the new widget id, which the caller uses to address this widget.
        return host.createWidget(provider, layoutId);
    }

    /** Points the app at a loopback port where no server listens, until serverBack(). */
    public static void serverDown() throws java.io.IOException {
        // try-with-resources closes the socket on exit, so the recorded port has nothing listening
        // and connections to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    public static void serverBack() {
        System.setProperty("weather.server", SERVER.getBaseUrl());
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the stand-in answer and the main looper deliver, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of real time, not looper time, because the server answers on
        // real threads.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only the main-looper tasks already due; it does not advance the clock as
            // idle(Duration) does.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep gives background network threads time to finish before the next
                // check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait with false, as a timeout does, so the caller's
                // assertTrue fails.
                return false;
            }
        }
        return false;
    }
}
