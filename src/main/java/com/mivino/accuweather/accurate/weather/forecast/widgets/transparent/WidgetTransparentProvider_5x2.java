/*
 * Builds and pushes the home-screen weather widget for one widget id, showing the selected
 * address, current conditions, today's high and low, moon phase and a clock set to the location's
 * time zone. updateWidget looks up the saved address position, asks the inherited navigator for
 * the address and its stored WeatherEntity, and fills a RemoteViews from them; it falls back to
 * "--" placeholders when there is no weather data, or to buildNotFoundViews when there is no
 * address. When data is missing or at least 30 minutes old and the network is up, it starts a
 * background refresh. refreshWidget swaps only the static refresh icon and its animated twin,
 * based on the per-widget refreshing flag in WidgetPreferenceStore. Display choices come from the
 * inherited temperatureUnit and timeFormat values.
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
 * Fills the 5x2 transparent layouts; the navigator, temperatureUnit and timeFormat it reads are
 * inherited from BaseWidgetProvider.
 */
public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {


    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Picks a layout by screen height, checking max, then medium, then min; the first match wins,
     * and the plain 5x2 layout is used when none match.
     */
    public int getLayoutId(Context context) {
        int idLayout = R.layout.view_widget_transparent_5x2;
        if (hasMaxHeight(context)) {
            idLayout = R.layout.view_widget_transparent_5x2_note8;
        } else if (hasMediumHeight(context)) {
            idLayout = R.layout.view_widget_transparent_5x2_s8;
        } else if (hasMinHeight(context)) {
            idLayout = R.layout.view_widget_transparent_5x2_hl;
        }
        return idLayout;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        boolean isRefreshing = WidgetPreferenceStore.isRefreshing(appWidgetId);
        if (isRefreshing) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        // Created on first use, because the inherited navigator may still be null when the system
        // calls this method.
        if (navigator == null)
            navigator = new WidgetNavigator();
        int currentPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddressAt(context, currentPosition, appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Without an address the views built above are discarded and replaced, so the not-found
        // views get no refresh click handlers.
        if (address == null) {
            remoteViews = buildNotFoundViews(context, appWidgetId);
        } else {
            String idAddress = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            remoteViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));
            boolean requestedRefresh = false;
            if (weatherEntity != null) {
                int mOffset = 0;
                try {
                    // getOffset is hours as text; for example "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms.
                    float offset = Float.parseFloat(weatherEntity.getOffset());
                    mOffset = (int) (offset * 60 * 60 * 1000);
                    // The clock uses the current offset of the time zone, including daylight saving time
                    if (address.isCurrentAddress) {
                        // The device's own zone is used for the current address, so the clock
                        // follows the phone's zone and its daylight-saving state.
                        int mCurOffset = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            mCurOffset += TimeZone.getDefault().getDSTSavings();
                        }
                        if (mOffset != mCurOffset) {
                            mOffset = mCurOffset;
                        }
                    } else {
                        // TimeZone.getTimeZone returns GMT for an unknown ID; in either branch the
                        // current offset replaces the parsed one, e.g. raw −5 h plus a 1 h DST
                        // saving gives −14,400,000 ms.
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        int mCurOffset = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            mCurOffset += tz.getDSTSavings();
                        }
                        if (mOffset != mCurOffset) {
                            mOffset = mCurOffset;
                        }
                    }
                } catch (Exception e) {
                    // If the offset text cannot be parsed, mOffset stays 0 and the clock below is
                    // formatted with a zero offset.
                    DebugLog.loge(e);
                }
                remoteViews.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));

                remoteViews.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(),context));
                // Humidity is a fraction; 0.63 × 100 rounds to 63 and shows as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Reads the first daily entry, so the daily list must hold at least one item, and
                // its moon phase must parse as a double.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // Fahrenheit values are rounded to whole degrees, converted, then rounded
                    // again, so the label is always an integer.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // In 12-hour mode the AM/PM marker goes into its own view; in 24-hour mode that
                // view is blanked.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(mOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(mOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(mOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                // Produces text such as "(Rain) 35%", or " 35%" when there is no precipitation
                // type.
                StringBuilder rainBuilder = new StringBuilder();
                final String precipType = weatherEntity.getCurrently().getPrecipType();
                if (!WeatherUtils.isPrecipTypeEmpty(context, precipType)) {
                    rainBuilder.append("(").append(WeatherUtils.getPrecipTypeLabel(context, precipType)).append(")");
                }
                try {
                    // A null probability counts as "0"; the cast truncates, so 0.356 × 100 = 35.6
                    // shows as 35.
                    int rainFall = (int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100);
                    rainBuilder.append(" ").append(rainFall);
                } catch (NumberFormatException e) {
                    rainBuilder.append(" 0");
                }
                rainBuilder.append("%");

                remoteViews.setTextViewText(R.id.tv_rain_probability, rainBuilder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // Reload data older than 30 minutes
                long diff = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                // 1,800,000 ms is 30 minutes; a stale refresh here does not set requestedRefresh,
                // so the icon follows the stored refreshing flag.
                if (diff >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }

            } else {
                // Skips addresses already listed in pendingAddressIds, so repeated updates do not
                // start a second refresh for the same address.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(idAddress) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    requestedRefresh = true;
                }
                // Without weather data there is no location zone, so date and time come from the
                // device clock.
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
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The static refresh icon sends this widget's refresh action.
            PendingIntent broadCastRefreshIntent = createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, broadCastRefreshIntent);
            // The animated icon gets a separate "fake" action, so tapping it while a refresh runs
            // does not send the refresh action.
            PendingIntent broadCastFakeIntent = createActionIntent(context, 11, "fake");
            remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, broadCastFakeIntent);

            boolean isRefreshing = WidgetPreferenceStore.isRefreshing(appWidgetId);
            if (isRefreshing) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A refresh started in this call shows the animation at once, even if the stored
            // refreshing flag is not yet set.
            if (requestedRefresh) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            final Intent goCurrentWeatherIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's PendingIntent distinct; with
            // the same request code and FLAG_UPDATE_CURRENT, equal intents would share one
            // PendingIntent and overwrite each other's extras.
            goCurrentWeatherIntent.setAction(String.valueOf(appWidgetId));
            goCurrentWeatherIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            goCurrentWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final PendingIntent goCurrentWeatherPendingIntent = PendingIntent.getActivity(context, 0, goCurrentWeatherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, goCurrentWeatherPendingIntent);
        }
        // Pushes either the filled views or the not-found views built above.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds a placeholder widget labelled "location not found", with "--" in every data field and
     * the device's current date and time.
     */
    public RemoteViews buildNotFoundViews(final Context context, final int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        remoteViews.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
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
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type, "");
        }

        final Intent goCurrentWeatherIntent = new Intent(context, SettingActivity.class);
        goCurrentWeatherIntent.setAction(String.valueOf(appWidgetId));
        // Passes the widget id as an extra, unlike the normal path, which passes the address text.
        goCurrentWeatherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        goCurrentWeatherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent goCurrentWeatherPendingIntent = PendingIntent.getActivity(context, 0, goCurrentWeatherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, goCurrentWeatherPendingIntent);
        return remoteViews;
    }


}
