/*
 * Builds the RemoteViews for a 5x4 transparent weather widget and pushes them through
 * AppWidgetManager. updateWidget resolves the widget's address from its saved position through the
 * navigator. It fills current conditions, today's range, local time and rain from the stored
 * WeatherEntity, or shows dashes and requests a refresh when no data exists, then wires the
 * refresh, list and settings clicks. refreshWidget is a lighter path that only swaps the refresh
 * icon and its animated twin, and temperatureUnit, timeFormat and navigator come from the base
 * class.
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * Height checks run from largest to smallest so the first match wins; the default layout is
     * used when none match.
     */
    public int getLayoutId(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x4;
        if (hasMaxHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x4_note8;
        } else if (hasMediumHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x4_s8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x4_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // A fresh view set holding only visibility changes; partiallyUpdateAppWidget merges it, so
        // the rest of the widget stays as it is.
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPreferenceStore.isRefreshing(widgetId)) {
            view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, view);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and then reused across updates.
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        int addressPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        Address selectedAddress = navigator.selectAddressAt(context, addressPosition, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // With no resolvable address, the no-location views replace the layout built above.
        if (selectedAddress == null) {
            views = buildNoLocationViews(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(selectedAddress);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, selectedAddress);
            // update location
            views.setTextViewText(R.id.tv_address_name, selectedAddress.getFormatted_address());
            // The device zone is used for the day header until the forecast's own zone is known
            // below.
            String timezoneId = TimeZone.getDefault().getID();
            views.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, timezoneId));

            int timeOffsetInMillisecs;
            // Set only when this update started a refresh for missing data, to force the animated
            // icon on.
            boolean shouldRefresh = false;
            if (weatherEntity != null) {
                timeOffsetInMillisecs = 0;

                // offset in hours
                try {
                    // The offset is parsed in hours; for example "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms. If parsing throws, the catch leaves 0 and the time is shown
                    // with no offset.
                    timeOffsetInMillisecs = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    // For the device's own location the device zone is used, otherwise the
                    // forecast's zone id. Either branch replaces the parsed offset and adds the
                    // DST savings when that zone is in daylight time now.
                    if (selectedAddress.isCurrentAddress) {
                        // isCurrentAddress
                        timeOffsetInMillisecs = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            timeOffsetInMillisecs = timeOffsetInMillisecs + TimeZone.getDefault().getDSTSavings();
                        } else {
                            timeOffsetInMillisecs = timeOffsetInMillisecs;
                        }
                    } else {
                        TimeZone timezone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        timeOffsetInMillisecs = timezone.getRawOffset();
                        if (timezone.inDaylightTime(Calendar.getInstance().getTime())) {
                            timeOffsetInMillisecs = timeOffsetInMillisecs + timezone.getDSTSavings();
                        } else {
                            timeOffsetInMillisecs = timeOffsetInMillisecs;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // display on ui
                views.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));
                // update summary
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is stored as a fraction; for example 0.64 is shown as 64%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, weatherEntity.getCurrently().getUvIndex()));

                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase comes from the first daily entry, parsed from a string; today's
                // max and min below also come from that entry.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                // Update temperature
                if (temperatureUnit.equals("C")) {
                    // temperature
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    // Each value is rounded in Fahrenheit first, then converted and rounded again;
                    // for example 76.6 rounds to 77 and shows as 25.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    // Fahrenheit values are shown as stored, rounded to whole degrees.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // display on ui
                if (timeFormat.equals("12h")) {
                    // The 12-hour clock puts hh:mm and the AM/PM marker in separate views; the
                    // 24-hour branch clears the marker view.
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(timeOffsetInMillisecs, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(timeOffsetInMillisecs, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(timeOffsetInMillisecs, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                // update rainProbability
                StringBuilder builder = new StringBuilder();
                // When a precip type is present, its label goes in brackets before the percent;
                // for example probability "0.4" gives "(label) 40%".
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    builder.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {

                    // A null probability counts as "0". An unparsable one falls into the catch,
                    // which appends 0 after the space already added, giving " 0%".
                    builder.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    builder.append(0);
                }
                builder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, builder.toString());

                // update wind
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // Data older than 30 minutes (1,800,000 ms) starts a refresh, but only when the
                // network is up; the cached values are still shown meanwhile.
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000 && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, selectedAddress);
                }

                // setupRemoteViews and the list notification run only when weather exists; the
                // no-data branch skips both.
                this.setupRemoteViews(context, views, appWidgetId);
                WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);
            } else {
                // Starts a refresh only when the address id is not in pendingAddressIds and the
                // network is up; shouldRefresh then shows the animated icon at once.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, selectedAddress);
                    shouldRefresh = true;
                }
                // Without data, the date and time come from the device clock.
                views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                // update summary
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");

                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // display on ui
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

            }

            // Each action pending intent is built for this widget id; the two list intents serve
            // as templates that the row fill-in intents complete.
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");
            PendingIntent hourlyPendingIntent = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_HOURLY_NEXT");
            PendingIntent dailyPendingIntent = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT");
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);

            views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyPendingIntent);
            views.setPendingIntentTemplate(R.id.widget_daily_list, dailyPendingIntent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));


            // The refresh icon and its animated twin are kept mutually exclusive; shouldRefresh
            // below overrides this in favour of the animated one.
            if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            if (shouldRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // add intent for open setting
            Intent intent = new Intent(context, SettingActivity.class);
            // A unique action per widget id keeps each widget's settings PendingIntent distinct,
            // since PendingIntent matching ignores extras and every one here uses request code 0.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET",selectedAddress.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        }

        // A full update replaces all views, unlike the partial update in refreshWidget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Uses the 4x2 layout with a not-found label and dashes, and opens settings with the widget id
     * as both the action and an extra.
     */
    public RemoteViews buildNoLocationViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        // update summary
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");

        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

        // display on ui
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Unlike the settings intent in updateWidget, FLAG_ACTIVITY_CLEAR_TASK is not set here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }

}
