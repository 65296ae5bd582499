/*
 * Renders a transparent home-screen weather widget with three rows of content, using Android
 * RemoteViews. updateWidget reads the widget's stored address position, asks the inherited
 * navigator for that address and its cached weather, and fills the views. If no weather is cached
 * it shows placeholders instead. It starts a background refresh when data is missing or stale,
 * wires the click intents, and pushes one full update. refreshWidget sends a partial update that
 * only swaps the refresh button and its animation, using the same refreshing flag in
 * WidgetPreferenceStore that updateWidget reads. buildErrorViews supplies the whole view when no
 * address resolves.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.activities.SettingActivity;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetNavigator;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adds this widget's layout choice and view filling to the shared provider; navigator,
 * temperatureUnit and timeFormat are inherited fields.
 */
public class WidgetTransparentProvider_4x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Height checks run in order max, medium, min, and the first match wins, so a screen passing
     * more than one gets the tallest variant; if none match, the base layout is used.
     */
    public int getLayoutId(Context context) {
        int layout = R.layout.view_widget_transparent_4x3;
        if (hasMaxHeight(context)){
            layout = R.layout.view_widget_transparent_4x3_note8;
        } else if (hasMediumHeight(context)){
            layout = R.layout.view_widget_transparent_4x3_s8;
        } else if (hasMinHeight(context)){
            layout = R.layout.view_widget_transparent_4x3_hl;
        }
        return layout;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // Only the two refresh icons are set, so the partial update below leaves the texts and
        // intents from the last full update in place.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, widgetView);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Created on the first update and reused by later calls on this provider instance.
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        int addressPositions = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        // The stored position picks which saved address this widget shows; a null result sends the
        // widget to the error layout.
        Address address = navigator.selectAddressAt(context, addressPositions, appWidgetId);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // This header is only a first value: the weather branch replaces it using the entity's
        // time zone, and the placeholder branch replaces it with a plain date.
        String dayOfWeekForCurrently = formatDayHeader(context, formatDayHeader(context, TimeZone.getDefault().getID()));

        widgetView.setTextViewText(R.id.tv_widget_day, dayOfWeekForCurrently);

        boolean pendingRefresh = false;
        if (address == null) {
            // Replaces the RemoteViews entirely, so the header set above is discarded and none of
            // the click wiring below runs.
            widgetView = buildErrorViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            widgetView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            if (weatherEntity != null) {
                int offsetLocal = 0;
                try {
                    // Converts the offset in hours to milliseconds, e.g. "5.5" gives 5.5 ×
                    // 3,600,000 = 19,800,000. If parsing throws, offsetLocal stays 0 and the
                    // time-zone lookups below are skipped because they share this try block.
                    offsetLocal = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // The current address uses the device zone; other addresses use the entity's
                    // zone id. Either way the offset is the raw offset plus DST savings while DST
                    // is in effect (3,600,000 + 3,600,000 = 7,200,000). That value replaces the
                    // parsed one whenever they differ.
                    if (address.isCurrentAddress) {
                        int defaultOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()))
                            defaultOffset += TimeZone.getDefault().getDSTSavings();
                        if (offsetLocal != defaultOffset) {
                            offsetLocal = defaultOffset;
                        }

                    } else {
                        // TimeZone.getTimeZone returns GMT for an unknown id, which gives an
                        // offset of 0 here.
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int offset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            offset += tz.getDSTSavings();
                        }
                        if (offsetLocal != offset) {
                            offsetLocal = offset;
                        }

                    }

                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                dayOfWeekForCurrently = formatDayHeader(context, weatherEntity.getTimezone());
                widgetView.setTextViewText(R.id.tv_widget_day, dayOfWeekForCurrently);
                widgetView.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity arrives as a fraction: 0.63 × 100 rounds to 63 and shows as "63%".
                widgetView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                widgetView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, weatherEntity.getCurrently().getUvIndex()));
                widgetView.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Reads the first daily entry, so the daily list must be non-empty and its moon
                // phase must parse as a double. This line is outside any try block in this method.
                widgetView.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));


                // Stored temperatures are treated as Fahrenheit. For Celsius the value is rounded,
                // converted and rounded again: 71.6 becomes 72, then about 22.2, then 22.
                if (temperatureUnit.equals("C")) {
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Both formats use offsetLocal, so the clock shows the location's time rather than
                // the device's. The 24-hour branch clears the AM/PM view so an earlier marker does
                // not remain.
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(offsetLocal, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(offsetLocal, "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(offsetLocal, "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }

                // For a probability of "0.5" this builds "(label) 50%". The label part is left out
                // when the precipitation type is empty, and a null probability counts as "0".
                StringBuilder rainProbability = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    rainProbability.append("("+ WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType()) + ")");
                }
                try {
                    // The space is appended before the number is parsed, so a parse failure ends
                    // up as " 0%".
                    rainProbability.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainProbability.append("0");
                }
                rainProbability.append("%");
                widgetView.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());

                widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // weather data exists but was last refreshed 30 minutes ago or more
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                    // Refreshes only when a network is available; the cached values set above stay
                    // on screen while it runs.
                    startRefreshService(context, address);
                }
                setupRemoteViews(context, widgetView, appWidgetId);
                WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);
            } else {
                // Skips addresses already in pendingAddressIds so the same address is not queued
                // twice. pendingRefresh records that this call started a refresh, so the spinner
                // is shown below.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {

                    pendingRefresh = true;
                    startRefreshService(context, address);
                }
                // No entity time zone exists here, so the date and time come from the device clock
                // and zone.
                String day = UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd");
                widgetView.setTextViewText(R.id.tv_widget_day, day);
                widgetView.setTextViewText(R.id.tv_summary, "--");
                widgetView.setTextViewText(R.id.tv_temp, "--");
                widgetView.setTextViewText(R.id.tv_temp_max, "--");
                widgetView.setTextViewText(R.id.tv_temp_min, "--");
                widgetView.setTextViewText(R.id.tv_wind, "--");
                widgetView.setTextViewText(R.id.tv_rain_probability, "--");
                widgetView.setTextViewText(R.id.tv_humidity, "--");
                widgetView.setTextViewText(R.id.tv_uv_index, "--");
                widgetView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Create an intent with the action and attach it to the button
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH"));

            // These templates are merged with fill-in intents from the hourly and daily list
            // items, so each item's click resolves to one of these two actions.
            PendingIntent pendingIntent_hourly = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_HOURLY_NEXT");
            PendingIntent pendingIntent_daily = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT");

            widgetView.setPendingIntentTemplate(R.id.widget_hourly_list, pendingIntent_hourly);
            widgetView.setPendingIntentTemplate(R.id.widget_daily_list, pendingIntent_daily);

            // The animation icon gets its own intent, with a different request id and action from
            // the refresh button's.
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Uses the same rule as refreshWidget, so a full update does not undo the refresh
            // state shown by a partial one.
            if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Overrides the flag check because the refresh started above may not have set the
            // refreshing flag yet.
            if (pendingRefresh) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent intent = new Intent(context, SettingActivity.class);

            // An action unique to each widget id keeps the PendingIntents of different widgets
            // apart. Without it they would share request code 0 and match each other, and
            // FLAG_UPDATE_CURRENT would overwrite one widget's extras with another's.
            intent.setAction(String.valueOf(appWidgetId));

            // Address is non-null in this branch, so its formatted text can be passed to the
            // settings screen.
            intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // NEW_TASK is needed because the activity is started from a widget, outside any
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            widgetView.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }
        // A full update that replaces everything on the widget, including the error layout when no
        // address resolved.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

    /**
     * Returns a new RemoteViews on the 4x2 layout rather than this class's getLayoutId choice,
     * with the location-not-found label and placeholder values.
     */
    public RemoteViews buildErrorViews(Context context, int appWidgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        widgetView.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

        String day = UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd");
        widgetView.setTextViewText(R.id.tv_widget_day, day);
        widgetView.setTextViewText(R.id.tv_summary, "--");
        widgetView.setTextViewText(R.id.tv_temp, "--");
        widgetView.setTextViewText(R.id.tv_temp_max, "--");
        widgetView.setTextViewText(R.id.tv_temp_min, "--");
        widgetView.setTextViewText(R.id.tv_wind, "--");
        widgetView.setTextViewText(R.id.tv_rain_probability, "--");
        widgetView.setTextViewText(R.id.tv_humidity, "--");
        widgetView.setTextViewText(R.id.tv_uv_index, "--");
        widgetView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        // Same time-format switch as the main path, using the device clock because no weather data
        // is available.
        if (timeFormat.equals("12h")) {
            widgetView.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            widgetView.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            widgetView.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            widgetView.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);

        intent.setAction(String.valueOf(appWidgetId));

        // Sends the widget id itself, not a location name, and leaves out the CLEAR_TASK flag that
        // the main path uses.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the widget body opens settings; no refresh or list intents are wired on this
        // layout.
        widgetView.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return widgetView;
    }
}
