/*
 * Gathers the helpers shared by the weather screens, widgets and services: unit conversions from
 * the forecast's US units, readers of settings over SharedPreference and PreferenceHelper, dates
 * in the device's or a named time zone, icon and text lookups keyed by Dark Sky names, widget
 * refresh broadcasts, and device checks. Most methods are independent and read only their
 * arguments and the stored settings. The one piece of shared state is loadingDialog, which
 * showLoading and hideLoading keep to a single dialog at a time. Being dialog calls, those two run
 * on the main thread.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Units, texts, icons and device helpers for the weather screens, widgets and services.
 * <p>
 * The forecast comes in Dark Sky's US units: temperatures in °F, wind in mph, precipitation
 * intensity in inches per hour and pressure in hPa (= mbar). The screens convert from these
 * according to the unit settings.
 */
public final class WeatherUtils {

    /**
     * Keys are lower-case summaries. getLocalizedSummary trims and lowercases its input before the
     * lookup, so "Partly Cloudy " matches.
     */
    private static final Map<String, Integer> SUMMARIES = new HashMap<>();

    static {
        SUMMARIES.put("clear", R.string.summary_clear);
        SUMMARIES.put("partly cloudy", R.string.summary_partly_cloudy);
        SUMMARIES.put("mostly cloudy", R.string.summary_mostly_cloudy);
        SUMMARIES.put("overcast", R.string.summary_overcast);
        SUMMARIES.put("foggy", R.string.summary_foggy);
        SUMMARIES.put("windy", R.string.summary_windy);
        SUMMARIES.put("breezy", R.string.summary_breezy);
        SUMMARIES.put("humid", R.string.summary_humid);
        SUMMARIES.put("drizzle", R.string.summary_drizzle);
        SUMMARIES.put("light rain", R.string.summary_light_rain);
        SUMMARIES.put("rain", R.string.summary_rain);
        SUMMARIES.put("heavy rain", R.string.summary_heavy_rain);
        SUMMARIES.put("light snow", R.string.summary_light_snow);
        SUMMARIES.put("snow", R.string.summary_snow);
        SUMMARIES.put("heavy snow", R.string.summary_heavy_snow);
        SUMMARIES.put("sleet", R.string.summary_sleet);
    }

    /**
     * The one loading dialog being shown. It is static, so it keeps the context it was built with
     * until hideLoading clears it.
     */
    private static MaterialDialog loadingDialog;

    private WeatherUtils() {
    }

    //##### Units: the data's US units to the unit the user chose

    public static double convertFahrenheitToCelsius(double fahrenheit) {
        // Example: 212 °F gives 180 × 5 / 9 = 100 °C, and 32 °F gives 0 °C. Double arithmetic
        // keeps the fraction.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double convertToKmh(double mph) {
        // A mile is exactly 1.609344 km, so 10 mph is 16.09 km/h.
        return mph * 1.609344;
    }

    public static double convertToMs(double mph) {
        // Metres per second per mph: 10 mph is 4.47 m/s.
        return mph * 0.44704;
    }

    public static double convertToKnot(double mph) {
        // Knots per mph: 10 mph is about 8.69 kn.
        return mph * 0.868976;
    }

    public static double convertToFts(double mph) {
        // A mile is 5280 ft and an hour is 3600 s, so 10 mph is about 14.67 ft/s.
        return mph * 5280 / 3600;
    }

    public static double convertToMmHg(double hPa) {
        // Example: 1013.25 hPa is about 760 mmHg.
        return hPa * 0.750062;
    }

    public static double convertToInHg(double hPa) {
        // Example: 1013.25 hPa is about 29.92 inHg.
        return hPa * 0.0295300;
    }

    public static double convertInchToMm(double inches) {
        // An inch is exactly 25.4 mm, so 0.1 in/h is 2.54 mm/h.
        return inches * 25.4;
    }

    /**
     * The wind speed, rounded, in the unit of the "WIND_SPEED_UNIT" setting (km/h when unset),
     * followed by that unit's label, e.g. "16 km/h" for 10 mph.
     */
    public static String formatWindSpeed(Context context, double mph) {
        // The stored text must exactly match the name of a WindSpeed constant, because valueOf
        // throws IllegalArgumentException otherwise.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double speed;
        switch (unit) {
            case Kmh:
                speed = convertToKmh(mph);
                break;
            case Ms:
                speed = convertToMs(mph);
                break;
            case Knot:
                speed = convertToKnot(mph);
                break;
            case Fts:
                speed = convertToFts(mph);
                break;
            // Any other unit keeps the value in mph.
            default:
                speed = mph;
        }
        // Math.round returns a long, so the text has no decimals.
        return Math.round(speed) + " " + getUnitLabel(context, unit);
    }

    public static String getUnitLabel(Context context, WindSpeed unit) {
        switch (unit) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                // Any other constant gets the distance_mi label.
                return context.getString(R.string.distance_mi);
        }
    }

    public static String getUnitLabel(Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                // Constants not listed get the mbar label. mbar equals hPa, so the value needs no
                // conversion.
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getUnitLabel(Context context, Precipitation unit) {
        // Any value but in, null included, gets the mm label.
        return context.getString(unit == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    //##### Settings

    public static boolean isFahrenheit(Context context) {
        // Stored as text. Only "true", in any case, reads as true; null or any other text reads as
        // false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        // Parsed the same way as isFahrenheit, so a missing setting means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /**
     * Places are named by their full geocoded address only when "KEY_FULL_ADDRESS" is on; by
     * default the short form is used.
     */
    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    /**
     * The date pattern of the "DATE_FORMAT" setting; unset or "SYSTEM_DATE_FORMAT" gives the
     * device's date format.
     */
    public static String getDatePattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // An empty stored value and the system marker both mean the device's format.
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            String system = Settings.System.getString(context.getContentResolver(), "date_format");
            // The system date_format setting can be empty, and then the pattern of the locale's
            // medium date format is used.
            pattern = TextUtils.isEmpty(system)
                    ? ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context)).toPattern()
                    : system;
        }
        return pattern;
    }

    /**
     * "hh:mm a" with the 12-hour setting on, else "HH:mm".
     */
    public static String getTimePattern(Context context) {
        // "hh" runs 01–12 and "a" adds the AM/PM marker; "HH" runs 00–23.
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /**
     * A new current place was saved: the weather cached for the current location was the old
     * place's, so it is dropped and fetched again, and the widgets are redrawn.
     */
    public static void clearLocationState(Context context) {
        // The current address is read before the removal, so the id is that of the place now
        // saved. The widgets are redrawn only after its weather data is gone.
        ApplicationModules.getInstants().removeWeatherData(context, ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(context)));
        refreshWidgetViews(context);
    }

    public static void saveLastUpdateTime(Context context) {
        // Stored as the decimal text of the millisecond time.
        SharedPreference.setString(context, "KEY_LAST_UPDATE_TIME", String.valueOf(getCurrentTimeMillis()));
    }

    /**
     * The hourly list starts from its end in right-to-left languages.
     */
    public static boolean shouldScrollHourly(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    //##### Dates and times outside the place's offset

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * In the device's time zone.
     */
    public static String formatTime(long millis, String pattern) {
        return UtilsLib.getDateTime(millis, pattern);
    }

    /**
     * The short weekday and the date in the user's format, in the device's time zone.
     */
    public static String formatDate(Context context, long millis) {
        // With the setting "dd/MM/yyyy", the pattern becomes "EEE, dd/MM/yyyy".
        return formatTime(millis, "EEE, " + getDatePattern(context));
    }

    /**
     * In the named time zone (the forecast's "timezone").
     */
    public static String formatDateTime(long millis, String timezoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // TimeZone.getTimeZone gives GMT for an id it does not know, so an unknown id formats in
        // UTC rather than failing.
        format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        return format.format(millis);
    }

    /**
     * A forecast time in seconds as the short weekday and the date in the user's format, in the
     * named time zone.
     */
    public static String formatDayDate(long seconds, String timezoneId, Context context) {
        // Forecast times are Unix seconds, and multiplying by 1000L turns them into the
        // milliseconds that format expects.
        return formatDateTime(seconds * 1000L, timezoneId, "EEE, " + getDatePattern(context));
    }

    //##### Icons

    /**
     * The drawable for a Dark Sky icon name; unknown or empty names give the partly cloudy one.
     */
    public static int getWeatherIconRes(String icon) {
        // null becomes "" because a switch on a null String throws NullPointerException.
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
                return R.drawable.ic_weather_snow;
            case "sleet":
                return R.drawable.ic_weather_sleet;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "cloudy":
                return R.drawable.ic_weather_cloudy;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_partly_cloudy_day;
        }
    }

    /**
     * As getWeatherIconRes, but a summary with "Humid" in it gives the humidity icon.
     */
    public static int getWeatherIconResource(String summary, String icon) {
        // contains is case-sensitive, so only "Humid" with a capital H picks the humidity icon.
        return summary != null && summary.contains("Humid") ? R.drawable.humidity : getWeatherIconRes(icon);
    }

    /**
     * Snow has its own probability icon; every other type, and none, has the rain one.
     */
    public static int getPrecipIcon(String precipType) {
        // Goes through isRainType, so "snow" in any letter case picks the snow icon.
        return isRainType(null, precipType) ? R.drawable.ic_rain_probability : R.drawable.ic_snow_probability;
    }

    /**
     * Dark Sky's moon phase runs from 0 (new moon) through 0.25 (first quarter), 0.5 (full) and
     * 0.75 (last quarter) back to 1; the nearest of the eight phases is used.
     */
    public static int getMoonPhaseIconResource(double phase) {
        // getMoonPhaseIndex maps phases from 0 to 1 onto indexes 0–7, one case each.
        switch (getMoonPhaseIndex(phase)) {
            case 0:
                return R.drawable.ic_moon_new;
            case 1:
                return R.drawable.ic_moon_waxing_crescent;
            case 2:
                return R.drawable.ic_moon_first_quarter;
            case 3:
                return R.drawable.ic_moon_waxing_gibbous;
            case 4:
                return R.drawable.ic_moon_full;
            case 5:
                return R.drawable.ic_moon_waning_gibbous;
            case 6:
                return R.drawable.ic_moon_last_quarter;
            default:
                return R.drawable.ic_moon_waning_crescent;
        }
    }

    private static int getMoonPhaseIndex(double phase) {
        // Example: 0.3 × 8 = 2.4 rounds to 2, the first quarter. 0.95 × 8 = 7.6 rounds to 8, and %
        // 8 folds it back to 0, the new moon.
        return (int) Math.round(phase * 8) % 8;
    }

    //##### Texts

    /**
     * The summary in the app's language when it is one of Dark Sky's short summaries, else the
     * text as it came.
     */
    public static String getLocalizedSummary(String summary, Context context) {
        if (summary == null) {
            return "";
        }
        // Lowercasing with Locale.US keeps the key the same in locales such as Turkish, where "I"
        // lowers differently.
        Integer res = SUMMARIES.get(summary.trim().toLowerCase(Locale.US));
        return res == null ? summary : context.getString(res);
    }

    public static String getMoonPhaseName(double phase, Context context) {
        // The moon_phases array must hold eight names, in the order of getMoonPhaseIndex.
        return context.getResources().getStringArray(R.array.moon_phases)[getMoonPhaseIndex(phase)];
    }

    /**
     * The compass point of a wind bearing in degrees (0 = from the north), one of sixteen.
     */
    public static String getWindDirectionText(double bearing, Context context) {
        String[] points = context.getResources().getStringArray(R.array.wind_directions);
        // Each point covers 22.5°: 200° / 22.5 = 8.9 rounds to 9. 350° gives 15.6, which rounds to
        // 16, and % 16 wraps it to 0, the point for 0°. The array needs sixteen entries in that
        // order.
        return points[(int) Math.round(bearing / 22.5) % 16];
    }

    /**
     * The UV index's category: low below 3, moderate below 6, high below 8, very high below 11,
     * else extreme.
     */
    public static String getUvDescription(Context context, double uvIndex) {
        // Example: 5.9 is category 1, 8 is category 3, and 11 or more is 4. uv_index_levels needs
        // five entries in this order.
        int category = uvIndex < 3 ? 0 : uvIndex < 6 ? 1 : uvIndex < 8 ? 2 : uvIndex < 11 ? 3 : 4;
        return context.getResources().getStringArray(R.array.uv_index_levels)[category];
    }

    /**
     * Dark Sky leaves precipType out when there is no precipitation.
     */
    public static boolean isPrecipTypeEmpty(Context context, String precipType) {
        // Null and empty both count as no type.
        return TextUtils.isEmpty(precipType);
    }

    /**
     * Rain, snow or sleet in the app's language; another type as it came.
     */
    public static String getPrecipTypeLabel(Context context, String precipType) {
        if ("rain".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_type_rain);
        } else if ("snow".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_type_snow);
        } else if ("sleet".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_type_sleet);
        }
        // Null comes back as the empty string, so the result can be set on a view directly.
        return precipType == null ? "" : precipType;
    }

    /**
     * Whether the rain probability icon stands for the type: every type but snow, and none.
     */
    public static boolean isRainType(Context context, String precipType) {
        // equalsIgnoreCase returns false for null, so no type counts as rain.
        return !"snow".equalsIgnoreCase(precipType);
    }

    /**
     * Lower case without accents, for matching search text: "Hà Nội" gives "ha noi".
     */
    public static String normalizeText(String text) {
        // NFD splits letters such as "à" into a base letter and a combining mark. Trimming and
        // lower case come first.
        String decomposed = Normalizer.normalize(text.trim().toLowerCase(Locale.US), Normalizer.Form.NFD);
        // \p{M} removes the combining marks. "đ" does not decompose, so it is replaced by hand.
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd');
    }

    public static boolean isSummaryEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // Only the last line is checked, since that is where ellipsizing cuts the text. A text
        // that has no layout yet counts as not cut.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    //##### Weather server

    /**
     * The proxy's "param" value: the whole parameter string, URL-encoded as UTF-8.
     */
    public static String encodeParams(String params) {
        try {
            // Every Java platform must support UTF-8, so the catch only turns the checked
            // exception into an unchecked one.
            return URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The proxy answers in plain JSON, so the body is used as it comes.
     */
    public static String formatResponse(String response) {
        return response;
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        // Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
        return JsonParser.fromJson(json, WeatherEntity.class);
    }

    //##### Widgets

    /**
     * Redraws every widget of this app that is on a home screen.
     */
    public static void refreshWidgetViews(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            // Providers with no placed widgets are skipped, so no empty update is sent.
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids.length > 0) {
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Sent directly to this provider with its ids, which makes its onUpdate run for
                // exactly those widgets.
                update.setComponent(provider);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(update);
            }
        }
    }

    /**
     * Whether any widget of this app is on a home screen.
     */
    public static boolean isWidgetEnabled(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : getWidgetProviders(context)) {
            // Returns at the first provider that has a placed widget.
            if (manager.getAppWidgetIds(provider).length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the widget's hourly and daily lists read their data again.
     */
    public static void notifyWidgetListsChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each call makes that list's RemoteViewsFactory reload its data through onDataSetChanged.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    private static List<ComponentName> getWidgetProviders(Context context) {
        List<ComponentName> providers = new ArrayList<>();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            // The installed providers include every app's, so only this package's are kept.
            if (info.provider.getPackageName().equals(context.getPackageName())) {
                providers.add(info.provider);
            }
        }
        return providers;
    }

    //##### Device and system

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isGpsEnabled(Context context) {
        // Only GPS counts here, whereas LocationSettingsChecker also accepts the network provider.
        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Drawing over other apps needs the user's leave from API 23 on; below it is granted.
     */
    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /**
     * Opens the system screen where the user lets this app draw over other apps; the answer comes
     * back to the activity's onActivityResult under request code 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        // The package: URI opens the settings page for this app itself.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    /**
     * With the lock-screen feature off, the lock-screen service is stopped.
     */
    public static void stopLockScreen(Context context) {
        context.stopService(new Intent().setClassName(context, "com.mivino.accuweather.accurate.weather.forecast.service.LockScreen"));
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE entries so the list is not cut short, and matches on
        // the full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic info. A missing package throws
            // NameNotFoundException, which is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String readAssetText(Context context, String assetName) throws IOException {
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, and each pass copies exactly the n bytes
            // that were read.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 once, at the end, so a character split between two
            // reads comes out whole.
            return out.toString("UTF-8");
        }
    }

    public static void loadBackground(Activity activity, int drawableRes, ImageView imageView) {
        // Glide ties the load to the activity's lifecycle and decodes the image off the main
        // thread.
        Glide.with(activity).load(drawableRes).into(imageView);
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (visible) {
            input.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else if (focus != null) {
            // Hiding needs a window token, which is taken from the focused view; with no focus
            // there is nothing to hide.
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Sizes a dialog's content to a share of the screen; -1 leaves that side as it is.
     */
    public static void setDialogSize(Context context, View view, int widthPercent, int heightPercent) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Zero or a negative value leaves that side as it is, which covers the -1 convention.
        if (widthPercent > 0) {
            // Example: on a screen 1080 px wide at 90, the width is 1080 × 90 / 100 = 972 px.
            // Multiplying before dividing keeps the integer result to the pixel.
            params.width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        }
        if (heightPercent > 0) {
            params.height = context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
        }
        view.setLayoutParams(params);
    }

    /**
     * A spinner dialog saying that data is loading, not yet shown.
     */
    public static MaterialDialog createLoadingDialog(Context context) {
        // progress(true, 0) gives an indeterminate spinner. showLoading replaces the content text.
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .build();
    }

    /**
     * Shows one spinner dialog with the message until hideLoading.
     */
    public static void showLoading(Context context, String message) {
        // Dismisses any earlier dialog first, so only one dialog is ever held and shown.
        hideLoading();
        loadingDialog = createLoadingDialog(context);
        loadingDialog.setContent(message);
        loadingDialog.show();
    }

    public static void hideLoading() {
        // The dialog is dismissed only while it is showing, but the field is cleared either way.
        // The next show then starts fresh and the old context is let go.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
