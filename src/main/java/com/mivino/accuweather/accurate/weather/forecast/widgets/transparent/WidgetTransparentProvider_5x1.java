/*
 * Fills the one-row transparent home-screen widget with the current temperature, today's high and
 * low, the summary and the clock for the address this widget points at. updateWidget looks up the
 * address by the position stored for the widget ID, reads its cached weather, fills the views and
 * pushes a full update. refreshWidget only swaps the refresh icon and its spinner through a
 * partial update. Missing data shows "--" placeholders, and both missing and 30-minute-old data
 * start a background refresh. The spinner state comes from the per-widget refresh flag in
 * WidgetPreferenceStore.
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

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * The height checks run from max to medium to min, and the first one that passes selects the
     * layout; with no match the plain 5x1 layout is used. refreshWidget and updateWidget both
     * inflate through here, so they always target the same layout.
     */
    public int getLayoutId(Context context) {
        int layout = R.layout.view_widget_transparent_5x1;
        if (this.hasMaxHeight(context)) {
            layout = R.layout.view_widget_transparent_5x1_note8;
        } else if (this.hasMediumHeight(context)) {
            layout = R.layout.view_widget_transparent_5x1_s8;
        } else if (this.hasMinHeight(context)) {
            layout = R.layout.view_widget_transparent_5x1_hl;
        }

        return layout;
    }

    /**
     * partiallyUpdateAppWidget merges only these visibility changes, so the weather text already
     * on screen is kept. Exactly one of the refresh icon and the spinner ends up visible.
     */
    @Override
    public void refreshWidget(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        if (WidgetPreferenceStore.isRefreshing(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    /**
     * Builds every view for one widget ID and replaces the widget with updateAppWidget at the end.
     * Compared with the four-row widget it shows no humidity, UV, wind, rain or moon, sets no list
     * templates and skips setupRemoteViews.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
        // Created lazily and kept, so later updates reuse the same navigator.
        if (this.navigator == null) {
            this.navigator = new WidgetNavigator();
        }

        // The stored position picks which saved address this widget shows; null means there is no
        // address at that position.
        int currentPostion = WidgetPreferenceStore.getWidgetAddressPosition(context, widgetId);
        Address currentAddress = this.navigator.selectAddressAt(context, currentPostion, widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        if (currentAddress == null) {
            // Replaces the views built above with the fallback, which always uses the base 5x1
            // layout rather than a height variant; the tap wiring below is skipped.
            remoteViews = this.buildLocationNotFoundViews(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(currentAddress);
            WeatherEntity weatherEntity = this.navigator.getWeatherEntity(context, currentAddress);
            remoteViews.setTextViewText(R.id.tv_address_name, currentAddress.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_day, this.formatDayHeader(context, TimeZone.getDefault().getID()));
            // Set only when this call itself starts a refresh, so the spinner shows before the
            // store's flag catches up.
            boolean isRefreshing = false;
            if (weatherEntity != null) {
                // Clock offset in milliseconds, taken from the device or the location's time zone
                int weatherTimeZone = 0;

                int zoneOffset;
                try {
                    // Hours become milliseconds, e.g. "-4" gives -14,400,000. A null or
                    // non-numeric offset throws, skipping the zone lookup below, and the caught
                    // exception is only logged, so the offset stays 0.
                    weatherTimeZone = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
                    // For the device's own location the device zone replaces the parsed value: raw
                    // offset plus DST savings when now is in daylight time. The parsed offset
                    // survives only when it already equals this.
                    if (currentAddress.isCurrentAddress) {
                        zoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += TimeZone.getDefault().getDSTSavings();
                        }

                        if (weatherTimeZone != zoneOffset) {
                            weatherTimeZone = zoneOffset;
                        }
                    } else {
                        // Saved locations use the weather's zone ID; an unrecognised ID resolves
                        // to GMT, giving offset 0.
                        TimeZone zone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        zoneOffset = zone.getRawOffset();
                        if (zone.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += zone.getDSTSavings();
                        }

                        if (weatherTimeZone != zoneOffset) {
                            weatherTimeZone = zoneOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // Overwrites the device-zone header set above with the date in the location's
                // zone.
                remoteViews.setTextViewText(R.id.tv_widget_day, this.formatDayHeader(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_summary, this.getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Cached temperatures are in Fahrenheit. "C" rounds to whole degrees, converts,
                // then rounds again; any other unit shows the rounded value. The high and low come
                // from the first daily entry, so that list must not be empty.
                if (this.temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // "12h" splits the time into hh:mm and a separate AM/PM view; otherwise HH:mm is
                // used and the marker view is blanked.
                if (this.timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(weatherTimeZone, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(weatherTimeZone, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(weatherTimeZone, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // 1,800,000 ms is 30 minutes; stale data stays visible while a refresh starts in
                // the background, provided the device is online.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    this.startRefreshService(context, currentAddress);
                }
            } else {
                // Avoids a second request for an address whose ID is already pending, and needs a
                // network connection to start one.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    this.startRefreshService(context, currentAddress);
                    isRefreshing = true;
                }

                // Only the fields present in this layout get "--"; the date and time fall back to
                // the device clock.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (this.timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The refresh icon sends the refresh action for this widget ID; this layout has no
            // lists, so no item templates are set.
            PendingIntent pendingRefreshIntent = this.createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            // The spinner gets a separate intent with fixed ID 11 and action "fake", so tapping it
            // mid-refresh never sends the refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, this.createActionIntent(context, 11, "fake"));
            // The store's flag decides the icons; the isRefreshing check below can only force the
            // spinner on.
            if (WidgetPreferenceStore.isRefreshing(widgetId)) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (isRefreshing) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // All settings intents share request code 0 and extras are ignored when matching
            // PendingIntents, so the widget ID set as the action keeps one PendingIntent per
            // widget. FLAG_UPDATE_CURRENT refreshes the address extra, and CLEAR_TASK with
            // NEW_TASK starts settings in a fresh task.
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", currentAddress.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }

        // The full update replaces whatever the widget showed, including any partial update from
        // refreshWidget.
        widgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Fallback when no address exists at the widget's position. It uses this widget's one-row
     * layout with "--" fields and device-local time, and hands the widget ID to the settings screen.
     */
    public RemoteViews buildLocationNotFoundViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_5x1);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (this.timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra("appWidgetId", widgetId);
        // Unlike the intent in updateWidget, this one has no CLEAR_TASK, so an existing task is
        // brought forward rather than cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
