/*
 * Draws a one-row transparent 4x1 weather widget showing the address, the local date and time, the
 * current condition and today's temperatures. updateWidget resolves the widget's saved address
 * through the shared navigator, reads its cached weather and pushes a full RemoteViews update.
 * When no address resolves, it falls back to createErrorViews. Stale or missing weather starts
 * startRefreshService, and refreshWidget later swaps only the refresh icon and its animation
 * through a partial update. The layout comes from getLayoutId, and the unit and clock format come
 * from the temperatureUnit and timeFormat fields, which this class reads but never sets.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.activities.SettingActivity;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetNavigator;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    /**
     * Picks the layout by widget height, checking from tallest to shortest so the first match
     * wins. A widget passing hasMaxHeight gets the note8 layout even if the smaller checks would
     * also pass, and with none passing the plain 4x1 layout is used.
     */
    public int getLayoutId(Context context) {
        int layout_type = R.layout.view_widget_transparent_4x1;
        if (hasMaxHeight(context)) {
            layout_type = R.layout.view_widget_transparent_4x1_note8;
        } else if (hasMediumHeight(context)) {
            layout_type = R.layout.view_widget_transparent_4x1_s8;
        } else if (hasMinHeight(context)) {
            layout_type = R.layout.view_widget_transparent_4x1_hl;
        }
        return layout_type;
    }

    /**
     * Only toggles between the refresh icon and its animation. The partial update keeps the other
     * fields the widget shows.
     */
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

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A partial update merges these two visibility changes into the widget on screen instead
        // of replacing all of its views the way updateAppWidget does in updateWidget.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // navigator is inherited and created here on first use, so updateWidget does not depend on
        // anything else setting it first.
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }

        int addressPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        // The saved address position becomes an Address. A null result sends the whole widget to
        // the error layout below.
        Address address = navigator.selectAddressAt(context, addressPosition, appWidgetId);
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // This date in the device time zone is set before the null check and is lost on the error
        // path, because view is replaced there.
        view.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, TimeZone.getDefault().getID()));


        if (address == null) {
            view = createErrorViews(context, appWidgetId);

        } else {
            // Marks that this call itself started a refresh for an address with no cached weather,
            // so the spinner can be forced on further down.
            boolean networkIdleRefresh = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);
            view.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

            int utcOffset = 0;
            if (weatherEntity != null) {
                long editTime = weatherEntity.getUpdatedTime();

                // offset stays 0 if parsing fails, and that 0 is what the catch block copies into
                // utcOffset.
                int offset = 0;
                try {
                    // getOffset is hours as text, so "5.5" gives 5.5 * 60 * 60 * 1000 = 19,800,000
                    // ms. A non-numeric string throws NumberFormatException.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);

                    // For the device's own location the device time zone is used: its raw offset
                    // plus DST savings while daylight time is in effect. For example, a raw +1 h
                    // with 1 h of DST in summer gives 7,200,000 ms.
                    if (address.isCurrentAddress) {
                        utcOffset = TimeZone.getDefault().getRawOffset();

                        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                            utcOffset += TimeZone.getDefault().getDSTSavings();
                        }

                        if (offset == utcOffset)
                            utcOffset = offset;
                    } else {
                        // Other addresses use the entity's time zone id. TimeZone.getTimeZone
                        // returns GMT for an id it does not recognize, which gives an offset of 0.
                        TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                        utcOffset = timeZone.getRawOffset();

                        if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                            utcOffset += timeZone.getDSTSavings();
                        }

                        if (offset == utcOffset)
                            utcOffset = offset;
                    }
                } catch (Exception ex) {
                    // Any failure in this block falls back to the parsed feed offset, or to 0 if
                    // the parsing itself failed.
                    DebugLog.loge(ex);
                    utcOffset = offset;
                }

                // The day line follows the location's time zone, while tv_widget_date above
                // follows the device's.
                view.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, weatherEntity.getTimezone()));
                view.setTextViewText(R.id.tv_summary, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                view.setImageViewResource(R.id.iv_summary, getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));

                // Stored temperatures are treated as Fahrenheit. For Celsius they are rounded to
                // whole degrees first, then converted and rounded again. Today's max and min come
                // from the first daily entry, so an empty daily list throws
                // IndexOutOfBoundsException.
                if (temperatureUnit.equals("C")) {
                    view.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    view.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    view.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));

                } else {
                    view.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round((weatherEntity.getCurrently().getTemperature())))));
                    view.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    view.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // 12-hour mode splits the time into "hh:mm" and the AM/PM marker in tv_time_type,
                // while 24-hour mode clears that second field.
                if (timeFormat.equals("12h")) {
                    view.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(utcOffset, "hh:mm"));
                    view.setTextViewText(R.id.tv_time_type, DateFormatter.formatTimeWithOffset(utcOffset, "a"));
                } else {
                    view.setTextViewText(R.id.tv_time, DateFormatter.formatTimeWithOffset(utcOffset, "HH:mm"));
                    view.setTextViewText(R.id.tv_time_type, "");
                }

                // ageTime is the age of the cached data. Data updated 45 minutes ago gives
                // 2,700,000 ms, past the 1,800,000 ms limit, so a refresh starts if the network is
                // up. Fresher data, or no network, leaves the cache shown as it is.
                long ageTime = System.currentTimeMillis() - editTime;

                // 30 minutes
                if (ageTime >= DateUtils.MINUTE_IN_MILLIS * 30 && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }
            } else {
                // With no cached weather, a refresh starts only when the network is up and this
                // address is not already in pendingAddressIds, so an address listed as pending
                // does not start another refresh.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    networkIdleRefresh = true;
                    startRefreshService(context, address);
                }
                // Placeholders fill every weather field, and the clock falls back to device time
                // with no location offset.
                view.setTextViewText(R.id.tv_widget_day, formatDayHeader(context, TimeZone.getDefault().getID()));
                view.setTextViewText(R.id.tv_summary, "--");
                view.setTextViewText(R.id.tv_temp, "--");
                view.setTextViewText(R.id.tv_temp_max, "--");
                view.setTextViewText(R.id.tv_temp_min, "--");
                view.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);


                if (timeFormat.equals("12h")) {
                    view.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    view.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    view.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    view.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The refresh icon sends the widget refresh action for this widget id. The animation
            // icon gets request code 11 and a different action, so tapping it while it spins does
            // not send the refresh action.
            view.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH"));
            view.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // Only one of the two refresh views is visible at a time, chosen by the stored
            // refreshing state for this widget.
            if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
                view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                view.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                view.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // Overrides the choice above so the spinner shows for the refresh this same call has
            // just started.
            if (networkIdleRefresh) {
                view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            Intent clickIntent = new Intent(context, SettingActivity.class);
            // PendingIntent matching ignores extras but compares the action. Using the widget id
            // as the action keeps each widget's click intent separate even with request code 0,
            // and FLAG_UPDATE_CURRENT then refreshes the stored address name.
            clickIntent.setAction(String.valueOf(appWidgetId));
            clickIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            clickIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.rl_widget, clickPI);
        }

        // updateAppWidget replaces the whole widget content with this view, whether it is the
        // weather view or the error view.
        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

    /**
     * Builds the fallback shown when no address resolves, always on the plain 4x1 layout whatever
     * the widget height, with a not-found label, the device date and time, and placeholders. Its
     * click intent carries the widget id as an extra instead of the address name and leaves out
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    public RemoteViews createErrorViews(Context context, int appWidgetId) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x1);
        view.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));
        view.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
        view.setTextViewText(R.id.tv_summary, "--");
        view.setTextViewText(R.id.tv_temp, "--");
        view.setTextViewText(R.id.tv_temp_max, "--");
        view.setTextViewText(R.id.tv_temp_min, "--");
        view.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);


        if (timeFormat.equals("12h")) {
            view.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            view.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            view.setTextViewText(R.id.tv_time, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            view.setTextViewText(R.id.tv_time_type, "");
        }

        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        clickIntent.putExtra("appWidgetId", appWidgetId);
        clickIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.rl_widget, clickPI);
        return view;
    }
}
