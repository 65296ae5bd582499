/*
 * Builds the home-screen views for a transparent 5x3 weather widget. updateWidget looks up the
 * address saved for the widget through WidgetNavigator and fills the views from its cached
 * WeatherEntity: current conditions, temperatures, local time, precipitation and wind. When the
 * data is missing, or is at least 30 minutes old and a network is available, it starts a refresh.
 * refreshWidget only swaps the static and animated refresh icons, reading the same per-widget
 * refreshing flag. Both methods get their layout from selectLayout, so a partial update targets
 * the same layout. The navigator, temperatureUnit and timeFormat fields come from the base
 * provider.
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
 * Widget provider that fills a height-dependent 5x3 layout and falls back to placeholder views
 * when the widget has no address.
 */
public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        // Three rows, reported to the base provider for this widget size.
        return 3;
    }

    /**
     * Tests heights from largest to smallest and returns the first match, so a device that passes
     * more than one check gets the taller layout. When no check passes, the default 5x3 layout is
     * used.
     */
    public int selectLayout(Context context) {
        int layoutId = R.layout.view_widget_transparent_5x3;

        if (hasMaxHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_note8;
        } else if (hasMediumHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_s8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_transparent_5x3_hl;
        }
        return layoutId;
    }

    @Override
    public void refreshWidget(Context context, int widgetId) {
        // Only the refresh-icon visibilities are set on these views. partiallyUpdateAppWidget
        // merges them into the widget's current views, so the texts and intents set by
        // updateWidget stay in place.
        RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));

        // Exactly one of the two refresh icons is visible: the animated one while this widget's
        // refreshing flag is set.
        if (WidgetPreferenceStore.isRefreshing(widgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
    }

    @Override
    public void updateWidget(final Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // The navigator is created on first use and reused by later updates.
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        boolean requestedRefresh = false;

        // The address position is stored per widget. selectAddressAt may return null, which leads
        // to the not-found views.
        int addressPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, widgetId);
        Address address = navigator.selectAddressAt(context, addressPosition, widgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), selectLayout(context));
        // A missing address replaces the whole view set. The intents and refresh-icon state below
        // are then not applied, but the update at the end still pushes these views.
        if (address == null) {
            views = createNotFoundViews(context, widgetId);
        } else {
            // The id is only read in the no-weather branch, to avoid requesting the same address
            // twice.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);

            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // This is the fallback header in the device zone. When weather is present, it is
            // replaced with the header for the location's zone.
            views.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));

            if (weatherEntity != null) {
                int originalTimezone = 0;
                int offsetTimezone = 0;
                // Use the current offset of the local or the location's time zone; keep the reported offset on failure
                try {
                    // The offset string is read as hours and converted to milliseconds, e.g. "5.5"
                    // gives 19,800,000. If it is null or unparseable, the catch leaves both
                    // offsets at 0, so the clock shows UTC time.
                    originalTimezone = offsetTimezone = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    if (address.isCurrentAddress) {
                        // For the device location, the device zone's raw offset is used, plus its
                        // DST savings while DST is in effect, e.g. 3,600,000 + 3,600,000 =
                        // 7,200,000 ms.
                        offsetTimezone = TimeZone.getDefault().getRawOffset();
                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            offsetTimezone = offsetTimezone + TimeZone.getDefault().getDSTSavings();
                        }
                        if (originalTimezone == offsetTimezone) {
                            offsetTimezone = originalTimezone;
                        }
                    } else {
                        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an
                        // unknown zone id gives an offset of 0 rather than an exception.
                        TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        offsetTimezone = tz.getRawOffset();
                        if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                            offsetTimezone = offsetTimezone + tz.getDSTSavings();
                        }
                        if (originalTimezone == offsetTimezone) {
                            offsetTimezone = originalTimezone;
                        }
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    offsetTimezone = originalTimezone;
                }

                views.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction and is shown as a whole percent, e.g. 0.634 gives "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherUtils.getUvDescription(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The first daily entry supplies the moon phase here and the max and min
                // temperatures below, so the daily list must hold at least one item.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

                // Stored temperatures are in Fahrenheit. For Celsius they are rounded, converted,
                // then rounded again, e.g. 71.6 becomes 72, then about 22.2, shown as "22".
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12h mode the AM/PM marker goes in its own view. In 24h mode that view is
                // cleared so an earlier marker does not linger.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(offsetTimezone, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(offsetTimezone, "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(offsetTimezone, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Produces text such as "(label) 40%" from a probability of "0.4". With no
                // precipitation type it is " 40%", with a leading space. A null probability counts
                // as "0", and an unparseable one appends 0.
                StringBuilder sbRainContent = new StringBuilder();
                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType())) {
                    sbRainContent.append("(").append(WeatherUtils.getPrecipTypeLabel(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                }
                try {
                    sbRainContent.append(" ").append((int) ((Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100)));
                } catch (final NumberFormatException e) {
                    sbRainContent.append(0);
                }
                sbRainContent.append("%");
                views.setTextViewText(R.id.tv_rain_probability, sbRainContent.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // The data is refreshed when it is at least 1,800,000 ms (30 minutes) old and the
                // device is online. This path does not set requestedRefresh, so the icon follows
                // the stored refreshing flag.
                long now = System.currentTimeMillis();
                long updatedTime = weatherEntity.getUpdatedTime();
                long elapsedTime = now - updatedTime;
                long thirtyMinutes = 30 * 60 * 1000;
                if (elapsedTime >= thirtyMinutes && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
                // Setup of the remaining views and the list-change notice happen only when weather
                // data exists.
                setupRemoteViews(context, views, widgetId);
                WeatherUtils.notifyWidgetListsChanged(context, widgetId);

            } else {
                // An address already in pendingAddressIds, or a device with no network, starts no
                // second request. When a request does start, requestedRefresh makes the animated
                // icon show below.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    requestedRefresh = true;
                    startRefreshService(context, address);
                }
                // With no weather, the placeholders show the date and time in the device's zone.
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

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }


            }

            // The refresh intent goes on the static icon. The second intent is the template that
            // each row of the daily list fills in when tapped.
            PendingIntent pendingIntent = createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");

            PendingIntent nextPendingIntentTemplate = createActionIntent(context, widgetId, "com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT");

            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntent);

            views.setPendingIntentTemplate(R.id.widget_daily_list, nextPendingIntentTemplate);

            // The animated icon gets its own intent with a different action and request code, so
            // tapping it during a refresh does not send the refresh action.
            views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            if (WidgetPreferenceStore.isRefreshing(widgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            // A fetch started in this call shows the animated icon whatever the stored flag says.
            if (requestedRefresh) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent settingLocation = new Intent(context, SettingActivity.class);
            // Using the widget id as the action makes each widget's intent differ under
            // Intent.filterEquals. Otherwise request code 0 with FLAG_UPDATE_CURRENT would make
            // all widgets share one PendingIntent.
            settingLocation.setAction(String.valueOf(widgetId));
            settingLocation.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            // Tapping the widget opens settings in a fresh task, clearing any existing task, and
            // passes the address text.
            settingLocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, settingLocation, PendingIntent.FLAG_UPDATE_CURRENT));
        }


        // A full update replaces every view of the widget, including in the not-found case, where
        // only the not-found views are set.
        appWidgetManager.updateAppWidget(widgetId, views);

    }

    /**
     * Builds placeholder views for a widget with no resolvable address: a not-found label, the
     * current date and time in the device zone, and dashes for every reading. A tap opens settings
     * with the widget id as an extra. It sets no refresh or list intents, and the task is not
     * cleared.
     */
    public RemoteViews createNotFoundViews(Context context, int widgetId) {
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

        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            views.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_time_type, "");
        }

        Intent settingLocation = new Intent(context, SettingActivity.class);
        settingLocation.setAction(String.valueOf(widgetId));
        settingLocation.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingLocation.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, 0, settingLocation, PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }
}
