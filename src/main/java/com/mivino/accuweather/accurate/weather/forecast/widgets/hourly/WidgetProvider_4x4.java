/*
 * Builds the 4-row home-screen weather widget for one saved address, chosen through a per-widget
 * position kept in WidgetPreferenceStore and resolved by WidgetNavigator. updateWidget does a full
 * rebuild: local time and date, location name, current conditions, today's high and low, rain
 * chance and humidity, click intents, and arrow and refresh-icon states, all pushed in one
 * updateAppWidget call. refreshWidget only swaps the refresh icon for its animation through a
 * partial update, so it depends on a full update having run before. When no address resolves,
 * buildEmptyView supplies a separate layout that opens SettingActivity. Missing or 30-minute-old
 * weather starts a refresh when a network is available, and the hourly and daily lists are told to
 * reload.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.hourly;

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
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetNavigator;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x4 extends BaseWidgetProvider {
    @Override public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    @Override public int getRowCount() {
        return 4;
    }

    /**
     * The height checks run from tallest to shortest and the first that passes picks the layout;
     * if none pass, the default 4x4 layout is used.
     */
    public int getLayoutId(Context context) {
        int id = R.layout.view_widget_4x4;
        if (hasMaxHeight(context)) {
            id = R.layout.view_widget_4x4_note8;
        } else if (hasMediumHeight(context)) {
            id = R.layout.view_widget_4x4_s8;
        } else if (hasMinHeight(context)) {
            id = R.layout.view_widget_4x4_hl;
        }
        return id;
    }

    /**
     * This only toggles between the refresh icon and its animation. The partial update keeps
     * every other field the widget shows.
     */
    @Override public void refreshWidget(Context context, int appWidgetId) {
        // The partial update must use the same layout id as the full update so that the visibility
        // changes apply to the views already on screen.
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
            view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            view.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            view.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, view);
    }

    /**
     * Every path ends in the single updateAppWidget call at the bottom, which replaces whatever
     * the widget showed before, so each field the layout needs must be set on every call.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on first use and reused on later updates.
        if (navigator == null)
            navigator = new WidgetNavigator();
        int position = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        // The stored position picks one of the saved addresses for this widget id; a null result
        // switches to the empty layout.
        Address address = navigator.selectAddressAt(context, position, appWidgetId);
        RemoteViews view = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // The empty layout replaces the view built above, and the click and arrow setup below
            // is skipped, so only the empty layout's own tap target works.
            view = buildEmptyView(context, appWidgetId);
        } else {
            boolean isFetching = false;
            // The id is used only when no weather is cached, to avoid starting a second fetch for
            // an address already waiting on one.
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address);

            // Device-clock time and date are set first as a fallback and are overwritten below
            // with the location's own time when weather exists; the AM/PM field is cleared so a
            // 24h display never keeps an old suffix.
            view.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            view.setTextViewText(R.id.tv_widget_hour_type, "");
            if (timeFormat.equals("12h")) {
                view.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                view.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }
            view.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, TimeZone.getDefault().getID()));
            view.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            view.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);

            if (weatherEntity != null) {
                int timeZoneOffset = 0;
                try {
                    // The offset is read as hours and turned into milliseconds, e.g. "5.5" gives
                    // 5.5 × 3,600,000 = 19,800,000; if parsing fails the offset stays 0.
                    timeZoneOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                view.setTextViewText(R.id.tv_widget_date, formatDayHeader(context, weatherEntity.getTimezone()));
                view.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTimeWithOffset(timeZoneOffset, "HH:mm"));
                view.setTextViewText(R.id.tv_widget_hour_type, "");
                if (timeFormat.equals("12h")) {
                    view.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTimeWithOffset(timeZoneOffset, "hh:mm"));
                    view.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatTimeWithOffset(timeZoneOffset, "a"));
                }

                view.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                view.setTextViewText(R.id.tv_widget_summary,
                        WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                view.setImageViewResource(R.id.iv_widget_summary,
                        getWeatherIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                view.setImageViewResource(R.id.iv_default_background_widget,
                        WeatherIconUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
                // Stored temperatures are treated as Fahrenheit: for "C" each value is rounded to
                // a whole degree, converted, then rounded again, while any other unit shows the
                // rounded raw value labelled "F".
                if (temperatureUnit.equals("C")) {
                    // Today's high and low come from the first daily entry, so the daily list must
                    // hold at least one item here.
                    view.setTextViewText(R.id.tv_widget_temperature_max,
                            String.valueOf(Math.round(WeatherUtils
                                    .convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    view.setTextViewText(R.id.tv_widget_temperature_min,
                            String.valueOf(Math.round(WeatherUtils
                                    .convertFahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))))
                    );
                    view.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(WeatherUtils
                                    .convertFahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    view.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    view.setTextViewText(R.id.tv_widget_temperature_max,
                            String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())));
                    view.setTextViewText(R.id.tv_widget_temperature_min,
                            String.valueOf(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())));
                    view.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    view.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap left on the background image view.
                view.setImageViewBitmap(R.id.iv_background_widget, null);

                // The text takes the form "(type) NN%": with a type label "Rain" and probability
                // "0.5" it reads "(Rain) 50%", and without a type it is " 50%" with a leading
                // space.
                StringBuilder precipPro = new StringBuilder();

                if (!WeatherUtils.isPrecipTypeEmpty(context, weatherEntity.getCurrently().getPrecipType()))
                    precipPro.append("(").append(
                            WeatherUtils.getPrecipTypeLabel(
                                    context, weatherEntity.getCurrently().getPrecipType()
                            ))
                            .append(")");

                try {
                    // A null probability counts as "0"; on a parse failure the space is already
                    // appended before the exception, so the text ends " 0%".
                    String chanceOfRain = weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability();
                    precipPro.append(" ").append((int) ((Float.parseFloat(chanceOfRain) * 100)));
                } catch (NumberFormatException ex) {
                    precipPro.append("0");
                }

                view.setTextViewText(R.id.tv_widget_chance_of_rain, precipPro.append("%").toString());
                // Humidity is a fraction scaled to a percent, e.g. 0.67 gives "67%".
                view.setTextViewText(R.id.tv_widget_humidity,
                        String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");

                //auto fetch data when 30 mins elapsed
                long realNow = System.currentTimeMillis();
                long elapsed = realNow - weatherEntity.getUpdatedTime();
                // 30 minutes is 1,800,000 ms; stale data triggers a refresh only when the device
                // is online, and this branch does not consult the pending-address set.
                long reloadTime = 30 * 60 * 1000;
                if (elapsed >= reloadTime && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                }

                setupRemoteViews(context, view, appWidgetId);

                WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);

            } else {
                // A fetch starts only when none is already pending for this address and a network
                // is available; isFetching then forces the spinning icon below.
                if (!WidgetPreferenceStore.pendingAddressIds.contains(addressId) && UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address);
                    isFetching = true;
                }
                // Placeholders stand in for the fields that need weather data until a fetch
                // completes.
                view.setTextViewText(R.id.tv_widget_address_name, "--");
                view.setTextViewText(R.id.tv_widget_summary, "--");
                view.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIconRes(""));
                view.setImageViewResource(R.id.iv_default_background_widget, WeatherIconUtils.getBackgroundResource(""));
                view.setTextViewText(R.id.tv_widget_temperature, "");
                view.setTextViewText(R.id.tv_widget_temp_unit, "");

                WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);
            }

            // Action strings are compared exactly by the receiving broadcast handler, so they must
            // stay character for character as written.
            PendingIntent nextPendingIntent = createActionIntent(context, appWidgetId,
                    "com.mivino.accuweather.accurate.weather.forecastWIDGET_NEXT");
            PendingIntent previousPendingIntent = createActionIntent(context, appWidgetId,
                    "com.mivino.accuweather.accurate.weather.forecastWIDGET_PREVIOUS");
            PendingIntent refreshPendingIntent = createActionIntent(context, appWidgetId,
                    "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");
            PendingIntent hourPendingIntent = createActionIntent(context, appWidgetId,
                    "com.mivino.accuweather.accurate.weather.forecast.WIDGET_HOURLY_NEXT");
            PendingIntent dailyPendingIntent = createActionIntent(context, appWidgetId,
                    "com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT");

            view.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
            view.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
            view.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
            // List rows share these template intents and add their own fill-in extras per item.
            view.setPendingIntentTemplate(R.id.widget_hourly_list, hourPendingIntent);
            view.setPendingIntentTemplate(R.id.widget_daily_list, dailyPendingIntent);
            view.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));

            // With zero or one saved address the next and previous arrows are hidden, since there
            // is nothing to switch to.
            if (addressCount <= 1) {
                view.setViewVisibility(R.id.iv_next_widget, View.GONE);
                view.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                view.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                view.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            // This repeats refreshWidget's toggle so a full rebuild keeps the current refresh
            // state.
            if (WidgetPreferenceStore.isRefreshing(appWidgetId)) {
                view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                view.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                view.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            // A fetch started during this update shows the animation even if the store does not
            // yet report this widget as refreshing.
            if (isFetching)
            {
                view.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                view.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            //full view -> open setting activity
            Intent configIntent = new Intent(context, SettingActivity.class);
            // Setting the action to the widget id makes each widget's intent distinct; with
            // request code 0 shared, FLAG_UPDATE_CURRENT would otherwise let one widget overwrite
            // another's extras.
            configIntent.setAction(String.valueOf(appWidgetId));
            configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.ll_widget, configPendingIntent);
        }
        // Sends either the full view or the empty layout, replacing the widget entirely.
        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

    /**
     * Builds the layout shown when no address resolves: today's date with the app's date pattern,
     * the time in 12h or 24h form, and a tap that opens SettingActivity.
     */
    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        view.setTextViewText(R.id.tv_day_widget_empty,
                UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(context)));
        if (timeFormat.equals("12h")) {
            view.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else
            view.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
		
        //open setting activity
        final Intent intent = new Intent(context, SettingActivity.class);
        // The per-widget action keeps this PendingIntent separate from other widgets' intents;
        // unlike the full view, it carries the widget id rather than the address name.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return view;
    }

}
