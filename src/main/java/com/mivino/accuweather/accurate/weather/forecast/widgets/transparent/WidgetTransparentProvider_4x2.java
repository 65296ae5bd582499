/*
 * Renders a 4x2 transparent home-screen weather widget as RemoteViews and pushes it through
 * AppWidgetManager. updateWidget reads the address position stored for the widget, resolves the
 * address and its cached WeatherEntity through the navigator, and fills text and icons. It falls
 * back to "--" placeholders when weather is missing, and to buildNotFoundViews when no address is
 * found. Stale or missing data starts a refresh service while online, and the refresh icon is
 * swapped for its animated twin while WidgetPreferenceStore reports the widget as refreshing;
 * refreshWidget redoes only that swap. The navigator, temperatureUnit and timeFormat fields come
 * from BaseWidgetProvider and are read on every update.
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
 * Provider for the two-row transparent widget; device-height checks pick one of four layouts
 * sharing the same view ids.
 */
public class WidgetTransparentProvider_4x2 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Checks run from tallest to shortest and the first match wins, so a device passing several
     * checks gets the tallest variant; with no match the default layout is kept.
     */
    public int getLayoutForDevice(final Context context) {
        int layout = R.layout.view_widget_transparent_4x2;
        if (hasMaxHeight(context))
            layout = R.layout.view_widget_transparent_4x2_note8;
        else if (hasMediumHeight(context))
            layout = R.layout.view_widget_transparent_4x2_s8;
        else if (hasMinHeight(context))
            layout = R.layout.view_widget_transparent_4x2_hl;
        return layout;
    }

    /**
     * Rebuilds only the refresh-icon visibility, for use while a refresh starts or ends, without
     * touching the weather content.
     */
    @Override
    public void refreshWidget(Context ctx, int widgetId) {
        RemoteViews widgetView = new RemoteViews(ctx.getPackageName(), getLayoutForDevice(ctx));
        if (WidgetPreferenceStore.isRefreshing(widgetId)) {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A partial update merges these two visibility changes into the widget's current views; a
        // full update here would wipe every other field the widget shows.
        AppWidgetManager.getInstance(ctx).partiallyUpdateAppWidget(widgetId, widgetView);    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Created lazily because the provider can be instantiated by the system without the base
        // class having set a navigator.
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }
        int addPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, widgetId);
        Address address = navigator.selectAddressAt(context, addPosition, widgetId);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), getLayoutForDevice(context));
        // No address at the stored position: the whole view is replaced by the not-found layout,
        // and none of the click handlers set below are applied.
        if (address == null) {
            widgetView = buildNotFoundViews(context, widgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            widgetView.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            widgetView.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, formatDayHeader(context, TimeZone.getDefault().getID())));

            // Set only when this call itself starts a refresh for an address with no weather yet,
            // so the spinner shows at once even before the refreshing flag is read as true.
            boolean refreshed = false;
            int offset = 0;
            if (weatherEntity != null) {
                // Offset used for the displayed clock: the zone's current offset, or the entity's offset on failure
                int timeOffset;
                try {
                    // The entity offset is in hours, converted to milliseconds, e.g. "5.5" gives
                    // 5.5 * 3,600,000 = 19,800,000 ms. If parsing throws, offset stays 0 and the
                    // catch below uses it.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);

                    // The device address uses the phone's own zone; other addresses use the zone
                    // id stored with the weather data. Either way the current DST savings are
                    // added when that zone is in daylight time now.
                    if (address.isCurrentAddress) {
                        TimeZone timeZone = TimeZone.getDefault();
                        final int rawOffset = timeZone.getRawOffset();
                        final boolean daylightTime = timeZone.inDaylightTime(Calendar.getInstance().getTime());
                        int zoneOffset = rawOffset;
                        if (daylightTime) {
                            // For example a raw offset of 3,600,000 ms with 3,600,000 ms of DST
                            // savings in summer gives 7,200,000 ms, so the clock reads two hours
                            // ahead of UTC.
                            zoneOffset = rawOffset + timeZone.getDSTSavings();
                        }
                        if (offset == zoneOffset) {
                            zoneOffset = offset;
                        }
                        timeOffset = zoneOffset;
                    } else {
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        final int rawOffset = timeZone.getRawOffset();
                        final boolean daylightTime = timeZone.inDaylightTime(Calendar.getInstance().getTime());
                        int zoneOffset = rawOffset;
                        if (daylightTime) {
                            zoneOffset = rawOffset + timeZone.getDSTSavings();
                        }
                        if (offset == zoneOffset) {
                            zoneOffset = offset;
                        }
                        timeOffset = zoneOffset;
                    }
                } catch (Exception e) {
                    // Any failure in the offset work falls back to the entity's parsed offset, or
                    // to 0 if the parse itself failed.
                    DebugLog.loge(e);
                    timeOffset = offset;
                }
                // The date header is rendered in the weather location's zone, not the device zone.
                widgetView.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));
                widgetView.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));

                // Humidity arrives as a fraction, e.g. 0.63 is shown as "63%".
                widgetView.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                widgetView.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, weatherEntity.getCurrently().getUvIndex()));
                widgetView.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // Moon phase is taken from the first daily entry, parsed from text; this and the
                // max/min temperatures assume the daily list is not empty.
                widgetView.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // The stored temperature is rounded to a whole number before the converter
                    // runs, then the converted value is rounded again, so 71.6 is passed in as 72.
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    widgetView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    widgetView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    widgetView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // In 12-hour mode the AM/PM marker goes in its own view; 24-hour mode clears that
                // view so no stale marker stays visible.
                if (timeFormat.equals("12h")) {
                    widgetView.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(timeOffset, "hh:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(timeOffset, "a"));
                } else {
                    widgetView.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(timeOffset, "HH:mm"));
                    widgetView.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text such as "(label) 50%" from a 0.5 probability; without a
                // precipitation type it is " 50%" with a leading space. A null probability counts
                // as "0" and an unparsable one prints 0, and the cast truncates rather than
                // rounds.
                StringBuilder precipitationStringBuilder = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType()))
                    precipitationStringBuilder.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    precipitationStringBuilder.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException exc) {
                    precipitationStringBuilder.append(0);
                }
                precipitationStringBuilder.append("%");
                widgetView.setTextViewText(R.id.tv_rain_probability, precipitationStringBuilder.toString());
                widgetView.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // Data older than 30 minutes is refreshed when online
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {

                // Skips addresses already waiting for a refresh, so repeated widget updates do not
                // start the service again for the same address.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    refreshed = true;
                }

                // With no weather data there is no location zone, so the date and clock use the
                // device's current time.
                widgetView.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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
            // The idle refresh icon uses the widget id as request code; the animated icon gets an
            // action named "fake" with request code 11.
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH"));
            widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
            if (WidgetPreferenceStore.isRefreshing(widgetId)) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // Applied after the flag check so a refresh started in this same call overrides a
            // not-refreshing state.
            if (refreshed) {
                widgetView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                widgetView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent configIntent = new Intent(context, SettingActivity.class);
            // Setting the widget id as the action keeps each widget's PendingIntent distinct even
            // though all use request code 0; FLAG_UPDATE_CURRENT then refreshes the address extra
            // on an existing one.
            configIntent.setAction(String.valueOf(widgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            widgetView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Full update replaces every view of the widget, whichever of the two view trees was
        // built.
        appWidgetManager.updateAppWidget(widgetId, widgetView);
    }

    /**
     * Always uses the default 4x2 layout, not the device-specific variant, and shows the
     * location-not-found label with placeholders and the device's current time.
     */
    public RemoteViews buildNotFoundViews(final Context context, int widgetId) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);
        widgetView.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        widgetView.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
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

        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(widgetId));
        // Unlike the normal path, this intent passes the widget id instead of an address, and it
        // omits the clear-task flag.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        widgetView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return widgetView;
    }

}
