/*
 * Draws a three-row widget for one saved address. On each update it reads the widget's stored
 * position, lets WidgetNavigator clamp and save it, and then fills a RemoteViews from the cached
 * WeatherEntity. The filled content is clock, date, current conditions, today's high and low,
 * sunrise and sunset, humidity, UV, wind and chance of precipitation. Missing weather shows "--"
 * placeholders and may start a refresh; data older than 30 minutes also starts one. Click targets
 * for next, previous, refresh, list items and the settings screen are attached. With no address at
 * all, a separate empty layout is used. refreshWidget only switches the refresh icon and its
 * animation through a partial update.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.activities.SettingActivity;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherIconUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * Picks a layout by screen-height tier, checked in order max, medium, min, with the plain
     * layout as the fallback; the first tier that matches wins.
     */
    public int getLayoutId(Context context) {
        if (hasMaxHeight(context)) {
            return R.layout.view_widget_5x3_note8;
        }
        if (hasMediumHeight(context)) {
            return R.layout.view_widget_5x3_s8;
        }
        if (hasMinHeight(context)) {
            return R.layout.view_widget_5x3_hl;
        }
        return R.layout.view_widget_5x3;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created lazily on the first update and reused afterwards.
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }
        WeatherEntity entity = null;

        // For a newly placed widget this is -1, which selectAddressAt clamps to 0 and saves, so
        // the widget starts on the first address.
        int appPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        Address currentAddress = navigator.selectAddressAt(context, appPosition, appWidgetId);


        // Built before the null check and replaced by the empty layout when there is no address.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), getLayoutId(context));


        if (currentAddress == null) {
            remoteView = buildEmptyView(context, appWidgetId);
        } else {

            String currentAddressId = ApplicationModules.getAddressId(currentAddress);

            boolean startService = false;

            entity = navigator.getWeatherEntity(context, currentAddress);

            // The device clock is shown first as the fallback; when weather exists, these fields
            // are overwritten with times in the address's own zone.
            remoteView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteView.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                remoteView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteView.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            remoteView.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, TimeZone.getDefault().getID()));

            remoteView.setTextViewText(R.id.tv_widget_address_name, currentAddress.getFormatted_address());
            remoteView.setImageViewResource(R.id.iv_default_background_widget, WeatherIconUtils.getBackgroundResource(""));

            if (entity != null) {
                int userTimeZone = 0;
                // Index 0 of the daily data supplies sunrise, sunset and the high and low
                // temperatures.
                DataDay dataDay = entity.getDaily().getData().get(0);

                // Offset of the address' time zone in milliseconds, including daylight saving time
                try {
                    // The offset is parsed as hours, so "5.5" gives 5.5 × 3,600,000 = 19,800,000
                    // ms. The branches below then replace it with a zone offset. If parsing
                    // throws, the catch keeps 0, which means UTC.
                    userTimeZone = (int) (Float.parseFloat(entity.getOffset()) * 60.0f * 60.0f * 1000.0f);
                    // For the device's own location, the default zone is used. Its raw offset is
                    // taken, plus DST savings while DST is in effect now; for example, a +1 h zone
                    // in summer with 1 h DST gives 7,200,000 ms.
                    if (currentAddress.isCurrentAddress) {
                        int timeZone = java.util.TimeZone.getDefault().getRawOffset();
                        boolean isDaylightTime = java.util.TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
                        if (isDaylightTime) {
                            timeZone += java.util.TimeZone.getDefault().getDSTSavings();
                        }

                        if (userTimeZone != timeZone) {
                            userTimeZone = timeZone;
                        }
                    } else {
                        // Other addresses use the entity's named zone the same way.
                        // TimeZone.getTimeZone returns GMT for an unrecognized id, which gives an
                        // offset of 0.
                        TimeZone timeZone = java.util.TimeZone.getTimeZone(entity.getTimezone());
                        int zoneOffset = timeZone.getRawOffset();
                        boolean isDaylightTime = timeZone.inDaylightTime(Calendar.getInstance().getTime());
                        if (isDaylightTime) {
                            zoneOffset += timeZone.getDSTSavings();
                        }
                        userTimeZone = zoneOffset;
                        if (userTimeZone != userTimeZone) {
                            userTimeZone = userTimeZone;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                // The date header is redrawn in the address's time zone rather than the device's.
                remoteView.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, entity.getTimezone()));
                // Humidity is stored as a fraction, so 0.63 is shown as "63%".
                remoteView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, entity.getCurrently().getUvIndex()));
                remoteView.setTextViewText(R.id.tv_widget_address_name, currentAddress.getFormatted_address());
                remoteView.setTextViewText(R.id.tv_widget_summary, WeatherUtils.getLocalizedSummary(entity.getCurrently().getSummary(), context));
                remoteView.setImageViewResource(R.id.iv_widget_summary, getWeatherIcon(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));
                remoteView.setImageViewResource(R.id.iv_default_background_widget, WeatherIconUtils.getBackgroundResource(entity.getCurrently().getIcon()));


                if (timeFormat.equals("12h")) {
                    remoteView.setTextViewText(R.id.tv_sunrise, DateFormatter.formatTime(dataDay.getSunriseTime() * 1000L, userTimeZone, "hh:mm a"));
                    remoteView.setTextViewText(R.id.tv_sunset, DateFormatter.formatTime(dataDay.getSunsetTime() * 1000L, userTimeZone, "hh:mm a"));
                    remoteView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTimeWithOffset(userTimeZone, "hh:mm"));
                    remoteView.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatTimeWithOffset(userTimeZone, "a"));
                } else {
                    remoteView.setTextViewText(R.id.tv_sunrise, DateFormatter.formatTime(dataDay.getSunriseTime() * 1000L, userTimeZone, "HH:mm"));
                    remoteView.setTextViewText(R.id.tv_sunset, DateFormatter.formatTime(dataDay.getSunsetTime() * 1000L, userTimeZone, "HH:mm"));
                    remoteView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTimeWithOffset(userTimeZone, "HH:mm"));
                    remoteView.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Stored temperatures are treated as Fahrenheit. For Celsius each value is rounded
                // to a whole degree, for example 71.6 becomes 72, then converted and rounded
                // again.
                if (temperatureUnit.equals("C")) {
                    remoteView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    remoteView.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteView.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(entity.getCurrently().getTemperature())));
                    remoteView.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // Clears any bitmap previously set on the background view.
                remoteView.setImageViewBitmap(R.id.iv_background_widget, null);

                // Builds text such as "(<type label>) 35%" from a probability of "0.35". With no
                // precipitation type, the text is " 35%" with a leading space. A null probability
                // counts as "0", and an unparsable one also yields " 0%".
                StringBuilder chanceRain = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, entity.getCurrently().getPrecipType())) {
                    chanceRain.append("(");
                    chanceRain.append(WeatherUtils.getPrecipTypeLabel(context, entity.getCurrently().getPrecipType()));
                    chanceRain.append(")");
                }
                try {
                    String precipProbability = entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability();
                    chanceRain.append(" " + ((int) (Float.parseFloat(precipProbability) * 100)));
                } catch (NumberFormatException e) {
                    chanceRain.append(" 0");
                }
                chanceRain.append("%");
                remoteView.setTextViewText(R.id.tv_rain_probability, chanceRain.toString());
                remoteView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, entity.getCurrently().getWindSpeed()));

                // Data older than 30 minutes is refreshed
                if (System.currentTimeMillis() - entity.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, currentAddress);
                }

                setupRemoteViews(context, remoteView, appWidgetId);

                WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);
            } else {
                // A refresh starts only if none is pending for this address and the network is up.
                // Setting startService then forces the animation on further down.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(currentAddressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, currentAddress);
                    startService = true;
                } else {
                    startService = false;
                }
                remoteView.setTextViewText(R.id.tv_widget_address_name, "--");
                remoteView.setTextViewText(R.id.tv_widget_summary, "--");
                remoteView.setTextViewText(R.id.tv_humidity, "--");
                remoteView.setTextViewText(R.id.tv_uv_index, "--");
                remoteView.setTextViewText(R.id.tv_wind, "--");
                remoteView.setTextViewText(R.id.tv_rain_probability, "--");
                remoteView.setTextViewText(R.id.tv_temp_max, "--");
                remoteView.setTextViewText(R.id.tv_temp_min, "--");
                remoteView.setTextViewText(R.id.tv_sunrise, "--");
                remoteView.setTextViewText(R.id.tv_sunset, "--");
                remoteView.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIconRes(""));
                remoteView.setImageViewResource(R.id.iv_default_background_widget, WeatherIconUtils.getBackgroundResource(""));
                remoteView.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteView.setTextViewText(R.id.tv_widget_temp_unit, "");
            }


            // Click actions for this widget id; the hourly and daily actions are set as templates
            // that list items fill in.
            PendingIntent actionNext = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_NEXT");
            PendingIntent actionPrevious = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_PREVIOUS");
            PendingIntent actionRefresh = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");

            PendingIntent actionHourItem = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_HOURLY_NEXT");

            PendingIntent actionDailyItem = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT");

            remoteView.setOnClickPendingIntent(R.id.iv_next_widget, actionNext);
            remoteView.setOnClickPendingIntent(R.id.iv_previous_widget, actionPrevious);
            remoteView.setOnClickPendingIntent(R.id.iv_refresh_widget, actionRefresh);

            remoteView.setPendingIntentTemplate(R.id.widget_hourly_list, actionHourItem);
            remoteView.setPendingIntentTemplate(R.id.widget_daily_list, actionDailyItem);
            remoteView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));


            // Navigation arrows are hidden when there is at most one address, since stepping would
            // land on the same one.
            if (addressCount <= 1) {
                remoteView.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteView.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteView.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteView.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
                remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Overrides the isRefreshing check just above, so a refresh started during this update
            // shows the animation right away.
            if (startService) {
                remoteView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            //Intent Open Setting
            Intent intent = new Intent(context, SettingActivity.class);
            // Setting the action to the widget id makes each widget's settings PendingIntent
            // distinct. Intent matching ignores extras, so without this, FLAG_UPDATE_CURRENT would
            // let one widget overwrite another's location extra.
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", currentAddress.getFormatted_address());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        }

        // A full update replaces every view of the widget, either the filled layout or the empty
        // one.
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Used when no address exists. It shows the device date and time in the chosen clock format,
     * and a tap opens settings with the widget id passed both as the action and as an extra.
     */
    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteView.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(context)));
        remoteView.setImageViewResource(R.id.iv_background_widget_empty, R.drawable.partly_cloudy_day_widget_bg);
        if (timeFormat.equals("12h")) {
            remoteView.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteView.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("appWidgetId", appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return remoteView;
    }

}
