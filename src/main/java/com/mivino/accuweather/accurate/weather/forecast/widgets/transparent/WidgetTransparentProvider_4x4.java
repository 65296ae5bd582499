/*
 * Fills the four-row transparent home-screen widget with cached weather for the address the widget
 * points at. updateWidget looks up the address by the position stored for this widget ID. It shows
 * current conditions, the first daily entry's high, low and moon phase, and the location's clock,
 * then wires the tap actions and pushes a full update. When nothing is cached it shows "--"
 * placeholders, and it starts a refresh when data is missing or at least 30 minutes old.
 * refreshWidget only flips the refresh icon and its spinner, using the per-widget refresh flag
 * kept in WidgetPreferenceStore, which updateWidget also reads.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The height checks run from max to medium to min, and the first one that passes picks the
     * layout, so a screen passing several checks gets the earliest match; if none pass, the plain
     * 4x4 layout is used. Both refreshWidget and updateWidget inflate through this method, so a
     * partial update always targets the same layout as the full one.
     */
    public int getLayoutId(Context context) {
        int layout = R.layout.view_widget_transparent_4x4;
        if (this.hasMaxHeight(context)) {
            layout = R.layout.view_widget_transparent_4x4_note8;
        } else if (this.hasMediumHeight(context)) {
            layout = R.layout.view_widget_transparent_4x4_s8;
        } else if (this.hasMinHeight(context)) {
            layout = R.layout.view_widget_transparent_4x4_hl;
        }

        return layout;
    }

    /**
     * partiallyUpdateAppWidget merges these two visibility changes into what the widget already
     * shows, so the weather text stays in place. After each call exactly one of the refresh icon
     * and the spinner is visible.
     */
    @Override
    public void refreshWidget(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        if (WidgetPreferenceStore.isRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, views);
    }

    /**
     * Rebuilds every view for one widget ID and ends in a full updateAppWidget, so any view state
     * the widget needs must be set again on each call.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
        // Created on first use and kept in the field, so later updates reuse the same navigator.
        if (this.navigator == null) {
            this.navigator = new WidgetNavigator();
        }

        // The stored position chooses which saved address this widget shows; a null result means
        // no address exists at that position.
        int currentPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, widgetId);
        Address currentAddress = this.navigator.selectAddressAt(context, currentPosition, widgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getLayoutId(context));
        if (currentAddress == null) {
            // Throws away the views built above and uses the transparent 4x2 layout from
            // buildLocationNotFoundViews; none of the tap wiring further down runs on this path.
            remoteViews = this.buildLocationNotFoundViews(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(currentAddress);
            WeatherEntity weatherEntity = this.navigator.getWeatherEntity(context, currentAddress);
            remoteViews.setTextViewText(R.id.tv_address_name, currentAddress.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_day, this.formatDayHeader(context, TimeZone.getDefault().getID()));
            // Set only when this call starts a refresh for an address with no cached weather; it
            // later forces the spinner on even if the store's flag is not yet set.
            boolean isRefreshing = false;
            if (weatherEntity != null) {
                // Clock offset in milliseconds, taken from the device or the location's time zone
                int weatherTimeZone = 0;

                int zoneOffset;
                try {
                    // The cached offset is in hours and becomes milliseconds, e.g. "5.5" gives 5.5
                    // * 60 * 60 * 1000 = 19,800,000. If the string is null or not numeric, the
                    // exception skips the zone lookup below, and the offset stays 0.
                    weatherTimeZone = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
                    // For the device's own location the device zone wins: raw offset plus DST
                    // savings when now falls in daylight time, e.g. 3,600,000 + 3,600,000 =
                    // 7,200,000. Because the value is replaced whenever the two differ, the parsed
                    // offset only survives when it already matches.
                    if (currentAddress.isCurrentAddress) {
                        zoneOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += TimeZone.getDefault().getDSTSavings();
                        }

                        if (weatherTimeZone != zoneOffset) {
                            weatherTimeZone = zoneOffset;
                        }
                    } else {
                        // For saved locations the weather's zone ID is used instead;
                        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, which
                        // gives an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        zoneOffset = timeZone.getRawOffset();
                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            zoneOffset += timeZone.getDSTSavings();
                        }

                        if (weatherTimeZone != zoneOffset) {
                            weatherTimeZone = zoneOffset;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // Replaces the device-zone header set above with the date in the location's own
                // zone.
                remoteViews.setTextViewText(R.id.tv_widget_day, this.formatDayHeader(context, weatherEntity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is held as a fraction and shown as a rounded percent, e.g. 0.63 becomes
                // "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0D)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, this.getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Reads the first daily entry and parses its moon phase as a double. This line is
                // outside the try block, so the daily list must hold at least one entry with a
                // numeric phase.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Cached temperatures are in Fahrenheit. With unit "C" each value is rounded to
                // whole degrees before conversion and rounded again after it, so 71.6 is converted
                // as 72; any other unit shows the rounded Fahrenheit value.
                if (this.temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // "12h" shows hh:mm with the AM/PM marker in its own view; any other setting uses
                // HH:mm and blanks the marker view.
                if (this.timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(weatherTimeZone, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(weatherTimeZone, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(weatherTimeZone, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text such as "(label) 40%": the label appears only when the precipitation
                // type is not empty, then a space and the probability fraction times 100,
                // truncated, so "0.4" gives 40. A null probability counts as "0". The space is
                // appended before parsing, so an unparsable value yields " 0%".
                StringBuilder probilityStr = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    probilityStr.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }

                try {
                    probilityStr.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() != null ? weatherEntity.getCurrently().getPrecipProbability() : "0") * 100.0F));
                } catch (NumberFormatException e) {
                    probilityStr.append("0");
                }

                probilityStr.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, probilityStr.toString());
                remoteViews.setTextViewText(R.id.tv_wind, this.formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // 1,800,000 ms is 30 minutes. Older data is still shown, but a background refresh
                // starts when the device is online; isRefreshing is not set here, so the spinner
                // follows the store's flag.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    this.startRefreshService(context, currentAddress);
                }

                // These two calls run only when weather exists; the placeholder branch skips both.
                this.setupRemoteViews(context, remoteViews, widgetId);
                WeatherUtils.notifyWidgetListsChanged(context, widgetId);
            } else {
                // Starts a refresh only if this address ID is not already pending and the network
                // is up, so repeated updates do not queue duplicate requests for the same address.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    this.startRefreshService(context, currentAddress);
                    isRefreshing = true;
                }

                // With nothing cached, the date and time come from the device clock rather than
                // the location's zone.
                remoteViews.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (this.timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // List items in the hourly and daily collections combine their fill-in intents with
            // these templates, so a tapped row sends the matching next action for this widget ID.
            PendingIntent pendingRefreshIntent = this.createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");
            PendingIntent hourlyPendingIntent = this.createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_HOURLY_NEXT");
            PendingIntent dailyPendingIntent = this.createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT");
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyPendingIntent);
            remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, dailyPendingIntent);
            // The spinner gets its own intent, with the fixed ID 11 and action "fake", so tapping
            // it while a refresh runs never sends the refresh action.
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, this.createActionIntent(context, 11, "fake"));
            // The store's flag picks the icons first; the isRefreshing check below can only turn
            // the spinner on, never off.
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

            // Every widget's settings intent uses request code 0, and extras are not compared when
            // matching PendingIntents, so setting the action to the widget ID keeps one
            // PendingIntent per widget. FLAG_UPDATE_CURRENT then swaps in the latest address
            // extra. CLEAR_TASK together with NEW_TASK opens settings in a fresh task.
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(widgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", currentAddress.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        }

        widgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Shows "location not found" with "--" in every weather field and the device-local date and
     * time. The tap target opens settings with the widget ID under "appWidgetId" rather than an
     * address, and without CLEAR_TASK, so an existing task is not cleared.
     */
    public RemoteViews buildLocationNotFoundViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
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
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);
        return views;
    }
}
