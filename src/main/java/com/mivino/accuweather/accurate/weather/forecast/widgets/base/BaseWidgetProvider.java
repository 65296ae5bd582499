/*
 * Base class for home-screen weather widget providers. It records the launcher-reported maximum
 * height for each row count, turns that height into size flags, formats shared strings such as the
 * day header and wind speed, and dispatches button broadcasts for address paging, refresh and list
 * paging. onUpdate loads the address count and unit settings into fields, then calls the
 * subclass's updateWidget once for each widget id. onReceive handles actions carried in the extra
 * that createActionIntent attaches. Heights stored under per-row-count SharedPreference keys in
 * onAppWidgetOptionsChanged are read back by the hasMinHeight, hasMediumHeight and hasMaxHeight
 * checks.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.service.WidgetService;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetNavigator;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.hourly.WidgetDailyService;
import com.mivino.accuweather.accurate.weather.forecast.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Set from the address list size only in onUpdate, so it holds whatever count was current at
     * the last update pass.
     */
    protected int addressCount = 0;
    /**
     * Holds "C" or "F" and starts as "C"; it follows the user setting only after
     * refreshUnitSettings runs.
     */
    protected String temperatureUnit = "C";
    /**
     * Holds "12h" or "24h" and starts as "12h"; it follows the device setting only after
     * refreshUnitSettings runs.
     */
    protected String timeFormat = "12h";

    /**
     * Created lazily the first time onReceive handles a non-empty action, then reused for later
     * broadcasts to this provider instance.
     */
    protected WidgetNavigator navigator;

    //#####################################################################
    //######### Updates Widget Size
    //#####################################################################

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Both size keys must be present in newOptions, because a missing key returns null and the
        // unboxing cast then throws.
        int maxWidth = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // The large-resolution thresholds are 100, 224, 345 and 468 for one to four rows, the same
        // cut-offs hasMediumHeight uses, so the flag and that check agree. For example, a two-row
        // widget reporting 230 stores 230 and sets the flag true. Any other row count stores
        // nothing and leaves the flag unchanged.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetPreferenceStore.setLargeResolution(context, true);
            } else {
                WidgetPreferenceStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetPreferenceStore.setLargeResolution(context, true);
            } else {
                WidgetPreferenceStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetPreferenceStore.setLargeResolution(context, true);
            } else {
                WidgetPreferenceStore.setLargeResolution(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetPreferenceStore.setLargeResolution(context, true);
            } else {
                WidgetPreferenceStore.setLargeResolution(context, false);
            }
        }
        // Redraws happen only after the new height is stored, so layouts that branch on the height
        // checks see the new size.
        WeatherUtils.refreshWidgetViews(context);
        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");
    }

    //#####################################################################
    //######### Provides height based rendering
    //#####################################################################

    protected boolean hasMinHeight(Context context) {
        // With no stored height, the default of 1 fails every threshold, so the result is false
        // until the options callback has run. The only exception is the model-prefix match, which
        // is checked for one and two rows only. The thresholds 89, 198, 308 and 417 sit below the
        // medium ones.
        boolean canRender = false;
        String currentDeviceName = Build.MODEL;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89
                    || currentDeviceName.startsWith("SM-G950F"))
                canRender = true;
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198
                    || currentDeviceName.startsWith("SM-G950F"))
                canRender = true;
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308)
                canRender = true;
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417)
                canRender = true;
        }

        return canRender;
    }

    protected boolean hasMediumHeight(Context context) {
        // Starts true and clears it when the stored height is below the threshold for the row
        // count. A row count outside 1 to 4 also gives false. For example, a three-row widget with
        // a stored height of 340 gives false because 340 is below 345.
        boolean canRender = true;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 100)
                canRender = false;
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 224)
                canRender = false;
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 345)
                canRender = false;
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 468)
                canRender = false;
        } else {
            canRender = false;
        }
        return canRender;
    }

    protected boolean hasMaxHeight(Context context) {
        // The thresholds 125, 270, 415 and 560 are the highest of the three checks for each row
        // count. A stored height that passes this check therefore also passes the medium and
        // minimum checks.
        boolean canRender = true;
        if (getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) < 125)
                canRender = false;
        } else if (getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) < 270)
                canRender = false;
        } else if (getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) < 415)
                canRender = false;
        } else if (getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) < 560)
                canRender = false;
        } else {
            canRender = false;
        }
        return canRender;
    }

    //#####################################################################
    //######### Common Utilities
    //#####################################################################

    protected String formatDayHeader(Context context, String pattern) {
        StringBuilder builder = new StringBuilder();
        // Both values come from the current time. The day name is prefixed with a comma only when
        // the formatted date does not already start with it, so the same day is never shown twice.
        String day = WeatherUtils.formatDateTime(System.currentTimeMillis(), pattern, "EEE");
        String date = DateFormatter.formatDate(context, System.currentTimeMillis(), pattern);
        if (!date.startsWith(day)) {
            builder.append(day).append(", ");
        }
        builder.append(date);
        return builder.toString().trim();
    }

    protected String formatWindSpeed(Context context, double windSpeedkmh) {
        StringBuilder builder = new StringBuilder();
        // The unit is read again in each branch, with Kmh as the default. A stored unit matching
        // none of the four names falls to the last branch, which shows the input rounded, with no
        // conversion and the mile label.
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(windSpeedkmh))))
                    .append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToMs(windSpeedkmh))))
                    .append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(windSpeedkmh))))
                    .append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.convertToFts(windSpeedkmh))))
                    .append(" ").append(context.getString(R.string.distance_fts));
        } else {
            builder.append(String.valueOf(Math.round(windSpeedkmh)))
                    .append(" ").append(context.getString(R.string.distance_mi));
        }
        return builder.toString().trim();
    }

    protected int getWeatherIcon(String detailedForecast, String iconName) {
        int icon = WeatherUtils.getWeatherIconRes(iconName);
        // The match is case-sensitive, and any forecast text containing "Humid" replaces the
        // mapped icon with the humidity drawable. A null detailedForecast throws here.
        if (detailedForecast.contains("Humid")) {
            icon = R.drawable.humidity;
        }
        return icon;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The count and the units are loaded before the loop, so every updateWidget call in this
        // pass sees the same values. Each widget is wrapped in its own try, so one failing id does
        // not stop the rest.
        addressCount = ApplicationModules.getAddressList(context).size();
        refreshUnitSettings(context);
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks. The custom handling below runs afterwards on the same intent.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = "";
            // Stays -1 when the intent carries no widget id extra. That value is then passed on to
            // the navigator and preference lookups unchanged.
            int appWidgetId = -1;
            if (extras.containsKey("com.mivino.accuweather.accurate.weather.forecastWIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.mivino.accuweather.accurate.weather.forecastWIDGET_ACTION", ""));
            }
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            // Each action is matched by exact string equality. The next, previous and refresh
            // strings have no dot before WIDGET, while the hourly and daily ones do, so senders
            // must build the same strings.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (navigator == null) {
                    navigator = new WidgetNavigator();
                }
                if (action.equals("com.mivino.accuweather.accurate.weather.forecastWIDGET_NEXT")) {
                    navigator.showNextAddress(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.mivino.accuweather.accurate.weather.forecastWIDGET_PREVIOUS")) {
                    navigator.showPreviousAddress(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH")) {
                    // With no network, refresh shows a toast and returns before touching the
                    // pending set or the stored address.
                    if (!UtilsLib.isNetworkConnect(context)) {
                        UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                        return;
                    }
                    String addressId = WidgetPreferenceStore.getWidgetAddressId(context, appWidgetId);
                    // The address is taken out of the pending set before the refresh starts. The
                    // contains check makes this a no-op when the address was not pending.
                    if (WidgetPreferenceStore.pendingAddressIds.contains(addressId)) {
                        WidgetPreferenceStore.pendingAddressIds.remove(addressId);
                    }
                    DebugLog.loge("address_id: " + addressId);
                    // If the id resolves to no address, nothing is refreshed. Connectivity is
                    // checked again before the service starts.
                    Address address = findAddress(context, addressId);
                    if (address != null) {
                        if (UtilsLib.isNetworkConnect(context)) {
                            // The widget-to-address mapping is rewritten, then the data refresh
                            // service starts, and the subclass redraws the widget.
                            WidgetPreferenceStore.putWidgetAddressId(appWidgetId, addressId);
                            startRefreshService(context, address);
                            refreshWidget(context, appWidgetId);
                        }
                    }
                }
                if (action.equals("com.mivino.accuweather.accurate.weather.forecast.WIDGET_HOURLY_NEXT")) {
                    // Hourly records the widget id, as a string, in hourlyNextPageWidgetIds; daily
                    // uses dailyNextPageWidgetIds. Each then requests a redraw of that widget only.
                    WidgetPreferenceStore.hourlyNextPageWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);
                }
                if (action.equals("com.mivino.accuweather.accurate.weather.forecast.WIDGET_DAILY_NEXT")) {
                    WidgetPreferenceStore.dailyNextPageWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.notifyWidgetListsChanged(context, appWidgetId);
                }
            }
        }
    }

    @TargetApi(14)
    protected void setupRemoteViews(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent daily = new Intent(context, WidgetDailyService.class);
        daily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent's own URI is used as its data, so intents differ per widget id. Intent
        // equality ignores extras, so without this, widgets could share one list factory.
        daily.setData(Uri.parse(daily.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, daily);
        // The daily and hourly lists share the same empty view, which is shown whenever an adapter
        // reports no items.
        remoteViews.setEmptyView(R.id.widget_daily_list, R.id.view_widget_empty);
        Intent hourly = new Intent(context, WidgetHourlyService.class);
        hourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourly.setData(Uri.parse(hourly.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, hourly);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.id.view_widget_empty);
    }

    protected void refreshUnitSettings(Context context) {
        // Called from onUpdate, so the fields reflect the settings as of the most recent update
        // pass.
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    //#####################################################################
    //######### Controlling Widget Functions
    //#####################################################################

    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        // The explicit target is the concrete subclass, so the broadcast returns to this
        // provider's onReceive.
        Intent intent = new Intent(context, this.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.mivino.accuweather.accurate.weather.forecastWIDGET_ACTION", action);
        // Appending the widget id makes each action and widget pair a distinct intent. Because the
        // request code is always 0 and FLAG_UPDATE_CURRENT replaces extras on matching intents,
        // this keeps widgets from overwriting each other's extras. For example, action X for
        // widget 42 becomes "X42".
        intent.setAction(action + appWidgetId);
        return PendingIntent.getBroadcast(context,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void startRefreshService(Context context, Address address) {
        try {
            // The service receives a refresh marker extra and the address id from
            // ApplicationModules. Any exception while starting it is logged and otherwise ignored.
            Intent refreshService = new Intent(context, WidgetService.class);
            refreshService.putExtra("com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH",
                    "com.mivino.accuweather.accurate.weather.forecastWIDGET_REFRESH");
            refreshService.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));
            WidgetService.startWidgetService(context, refreshService);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected Address findAddress(Context context, String addressId) {
        try {
            List<Address> listAddress = ApplicationModules.getAddressList(context);
            // The special id "CURRENT_ADDRESS", compared case-insensitively, returns the current
            // address before the saved list is scanned. A null addressId throws here, is caught
            // below, and gives null.
            if (addressId.equalsIgnoreCase("CURRENT_ADDRESS")) {
                return ApplicationModules.getCurrentAddress(context);
            }
            // The first saved address whose formatted address matches case-insensitively is
            // returned. An entry that throws during comparison is skipped, and no match gives
            // null.
            for (int x = 0; x < listAddress.size(); x++) {
                try {
                    if (listAddress.get(x).getFormatted_address().equalsIgnoreCase(addressId))
                        return listAddress.get(x);
                } catch (Exception e) {
                    // skip entries that cannot be compared
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

    //#####################################################################
    //######### Implemented by each widget
    //#####################################################################

    public abstract int getRowCount();

    /**
     * Passed to the navigator when paging addresses, so it can target widgets of this provider's
     * type.
     */
    public abstract Class getWidgetClass();

    /**
     * Called from onUpdate once per widget id, after the unit fields and address count are loaded.
     * Exceptions it throws are caught there.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Called after a refresh action has stored the address mapping and started the refresh
     * service.
     */
    public abstract void refreshWidget(Context context, int appWidgetId);

}
