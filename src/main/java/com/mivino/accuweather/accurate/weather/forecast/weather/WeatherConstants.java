/*
 * Holds app-wide static state: shared ad views, a fade animation, the current page index, one
 * presenter or helper per forecast section, fragment tags and list keys. The nested registrars all
 * extend SettingsRegistry, and some add a static method that passes one Setting to notifySetting
 * for temperature unit, time format, background or the minute tick. Because every member is
 * static, values last for the process and are shared by every caller.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather;

import android.view.animation.AlphaAnimation;

import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.alert.AlertHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.banner.AdBannerHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.hourly.HourlyForecastHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.daily.DailySummaryHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.hourlist.HourListPresenter;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.daylist.DayListPresenter;
import com.google.android.gms.ads.AdView;

public class WeatherConstants {
    /**
     * Each ad view is null until assigned elsewhere, and every screen shares the one instance.
     */
    public static AdView smallAd;
    public static AdView middleAd;
    public static AdView bannerAd;
    public static AdView radarBannerAd;
    /**
     * One animation instance from full opacity down to 20 percent, shared by every user.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.2f);
    /**
     * Starts at the first page and is shared process-wide.
     */
    public static int pageIndex = 0;
    /**
     * Each section state is created once when the class loads and lasts for the process.
     */
    public static DayListPresenter dayFragmentState = new DayListPresenter();
    public static HourListPresenter hourFragmentState = new HourListPresenter();
    public static AdBannerHelper weekFragmentState = new AdBannerHelper();
    public static DailySummaryHelper dailyFragmentState = new DailySummaryHelper();
    public static AlertHelper alertFragmentState = new AlertHelper();
    public static HourlyForecastHelper summaryFragmentState = new HourlyForecastHelper();
    /**
     * The registrars are SettingsRegistry's one list of screens under the names their callers use
     * (BaseFragment registers with all six, BaseActivity with the first two).
     */
    public static class ActivityLifecycleRegistrar extends SettingsRegistry {
        /** KEY_FAHRENHEIT_TEMPERATURE was saved. */
        public static void notifyTemperatureChanged() {
            notifySetting(Setting.TEMPERATURE);
        }
    }

    public static class ActivityEventRegistrar extends SettingsRegistry {
    }

    public static class WidgetRefresher extends SettingsRegistry {
        /** KEY_FORMAT_TIME_12H was saved. */
        public static void notifyTimeFormatChanged() {
            notifySetting(Setting.TIME_FORMAT);
        }
    }

    public static class NetworkRegistrar extends SettingsRegistry {
    }

    public static class WidgetSync extends SettingsRegistry {
        /** KEY_HIDE_BG_IMAGE was saved. */
        public static void notifyBackgroundChanged() {
            notifySetting(Setting.BACKGROUND);
        }
    }

    public static class ScreenRegistrar extends SettingsRegistry {
    }

    public static class WeatherRefresherImpl extends SettingsRegistry {
        /** The minute tick: the shown clocks are redrawn. */
        public static void refresh() {
            notifySetting(Setting.MINUTE_TICK);
        }
    }
    /**
     * Tags used to register and find the list fragments.
     */
    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String weatherTag = "Weather";
    /**
     * Which list WeatherDetailsAdapter shows: the hours or the days.
     */
    public static final String FORECAST_HOURLY = "FORECAST_HOURLY";
    public static final String FORECAST_DAILY = "FORECAST_DAILY";
    public static String supportEmail = "contact@mail.example";
    /**
     * Starts false and is shared by every screen for the life of the process.
     */
    public static boolean adShown = false;
}
