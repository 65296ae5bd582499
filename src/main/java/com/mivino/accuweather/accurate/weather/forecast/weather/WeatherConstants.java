package com.mivino.accuweather.accurate.weather.forecast.weather;

import android.view.animation.AlphaAnimation;

import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.alert.AlertHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.banner.AdBannerHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.hourly.HourlyForecastHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.daily.DailySummaryHelper;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.hourlist.HourListPresenter;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.daylist.DayListPresenter;
import com.google.android.gms.ads.AdView;

/**
 * Process-wide mutable state shared by every screen that uses these fields; values last only as
 * long as the process does.
 */
public class WeatherConstants {
    public static AdView adInterstitialFirst;
    public static AdView adInterstitialSecond;
    public static AdView adInterstitialThird;
    public static AdView adInterstitialFourth;
    /**
     * A single shared instance fading from full to 20% opacity, so every view using it shares one
     * animation object.
     */
    public static final AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.2f);
    /**
     * Starts at the first page until a screen changes it.
     */
    public static int pageIndex = 0;
    public static DayListPresenter dayFragmentState = new DayListPresenter();
    public static HourListPresenter hourFragmentState = new HourListPresenter();
    public static AdBannerHelper weekFragmentState = new AdBannerHelper();
    public static DailySummaryHelper dailyFragmentState = new DailySummaryHelper();
    public static AlertHelper alertFragmentState = new AlertHelper();
    public static HourlyForecastHelper summaryFragmentState = new HourlyForecastHelper();
    /**
     * Fragment tags must stay unchanged so that fragments added earlier can be found again by tag.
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
    public static boolean adShown = false;
}
