/*
 * Supplies the rows of a widget's daily forecast list through the RemoteViewsFactory callbacks.
 * onCreate and onDataSetChanged both call reloadData. reloadData looks up the widget's saved
 * address, loads its stored weather and copies one page of days into hourlyItems. getViewAt then
 * renders each row from that list. The page advances only when onDataSetChanged finds this
 * widget's id in the shared WidgetPreferenceStore.dailyNextPageWidgetIds set, and temperatures are
 * kept in Fahrenheit and converted per row when the unit is Celsius.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetNavigator;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.mivino.accuweather.accurate.weather.forecast.widgets.hourly.HourlyItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Row factory for the daily list. It shows MAX_LIST_ITEM days and moves to the next page each time
 * the widget id is flagged in dailyNextPageWidgetIds.
 */
public class TransparentDailyViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context = null;
    /**
     * Rows for the current page, rebuilt by reloadData and read by getViewAt; holds nulls when no
     * address or weather is available, which getViewAt draws as dashes.
     */
    private volatile List<HourlyItem> hourlyItems = new ArrayList<>();
    /**
     * Read from preferences once in the constructor and sent with every row click; reloadData does
     * not change it.
     */
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Defaults to the device zone until reloadData copies the forecast's own zone, so day names
     * follow the location's calendar.
     */
    private volatile String timezoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    private volatile int appWidgetId;
    /**
     * Zero-based page of days; grows in onDataSetChanged and is reset by reloadData when it runs
     * past the data or no weather is found.
     */
    private int pageIndex = 0;
    private WidgetNavigator addressResolver;

    public TransparentDailyViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id, and the preference
        // lookups then use that value.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetPreferenceStore.getWidgetAddressId(this.context, appWidgetId);
        // The unit is read here and again in onDataSetChanged, so a settings change shows on the
        // next list refresh.
        if (WeatherUtils.isFahrenheit(context)) {
            tempUnit = "F";
        } else {
            tempUnit = "C";
        }
        this.addressResolver = new WidgetNavigator();
    }


    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        this.reloadData();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A new row is built on each call and also kept in loadingView, which getLoadingView
        // returns.
        loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // Positions past the loaded rows keep the layout's default content but still get the click
        // fill-in intent below.
        if (position <= hourlyItems.size() - 1) {
            HourlyItem dataDay = hourlyItems.get(position);
            if (dataDay != null) {
                // The day label is the abbreviated weekday of the row's millisecond time in the
                // forecast's zone.
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherUtils.formatDateTime(dataDay.time, timezoneId, "EEE"));
                loadingView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIconRes(dataDay.icon));
                // Stored temperatures are Fahrenheit; for example a max of 77.0 shows as 25 when
                // the unit is C and as 77 when it is F.
                if (tempUnit.equals("C")) {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.temperatureMax))));
                    loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.temperatureMin))));
                } else {
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(dataDay.temperatureMax)));
                    loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(dataDay.temperatureMin)));
                }
            } else {
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        Intent fillInIntent = new Intent();

        // These extras are merged into the pending intent template the host set on this list, so a
        // tap carries the address.
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return loadingView;
    }


    private HourlyItem toHourlyItem(DataDay dataDay) {
        HourlyItem hourlyItem = new HourlyItem();
        hourlyItem.icon = dataDay.getIcon();
        // Multiplied by 1000 so the row holds the time in milliseconds.
        hourlyItem.time = dataDay.getTime()*1000L;
        hourlyItem.temperatureMin = dataDay.getTemperatureMin();
        hourlyItem.temperatureMax = dataDay.getTemperatureMax();
        return hourlyItem;
    }

    private RemoteViews loadingView;

    @Override
    public RemoteViews getLoadingView() {
        // Returns the most recent row built by getViewAt, or null before the first one.
        return loadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which hasStableIds declares stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static final int MAX_LIST_ITEM = 5;

    private void reloadData() {
        int index = 0;
        // The address is resolved by its saved position, not by addressId, so the name and weather
        // follow whatever address the navigator picks.
        int addressPosition = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        Address selectedAddress = this.addressResolver.selectAddressAt(context, addressPosition, appWidgetId);
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(selectedAddress));
        hourlyItems.clear();
        List<HourlyItem> data = new ArrayList<>();
        HourlyItem hourlyItem;
        if (weatherEntity != null && selectedAddress != null) {
            this.timezoneId = weatherEntity.getTimezone();
            this.addressName = selectedAddress.getFormatted_address();
            // pages of MAX_LIST_ITEM days, back to the first page once past the end
            if (((pageIndex - 1) * MAX_LIST_ITEM) >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }
            if ((pageIndex * MAX_LIST_ITEM) >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }
            // Worked case with 8 days: page 0 gives min 0 and max 5. Page 1 gives min 5 and max
            // 10, and the shift below moves min back to 3, so the page holds days 3 to 7. Page 2
            // starts at 10, past 8, so the checks above reset it to 0.
            int minIndex = pageIndex * MAX_LIST_ITEM;
            int maxIndex = (pageIndex + 1) * MAX_LIST_ITEM;

            if (maxIndex >= weatherEntity.getDaily().getData().size()) {
                // When the page runs past the end, min moves back by the overshoot so the page
                // stays full, but never below 0.
                minIndex = Math.max(minIndex - (maxIndex - weatherEntity.getDaily().getData().size()), 0);
            }
            for (int i = minIndex; i <= maxIndex; i++) {

                // Indexes beyond the data are skipped, so a short forecast yields fewer rows.
                if (i < weatherEntity.getDaily().getData().size()) {
                    hourlyItem = toHourlyItem(weatherEntity.getDaily().getData().get(i));
                    data.add(hourlyItem);
                }
            }

        } else {
            // With no address or no weather, paging restarts and the list is filled with nulls so
            // the rows render as placeholders.
            pageIndex = 0;
            for (; index <= MAX_LIST_ITEM; index++) {
                hourlyItem = null;
                data.add(hourlyItem);
            }
        }
        hourlyItems.addAll(data);

    }

    @Override
    public void onDataSetChanged() {
        if (WeatherUtils.isFahrenheit(context)) {
            tempUnit = "F";
        } else {
            tempUnit = "C";
        }
        // An id in the shared set requests the next page; removing it makes each request advance
        // exactly one page.
        if (WidgetPreferenceStore.dailyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetPreferenceStore.dailyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex = pageIndex + 1;
        }
        this.reloadData();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Always reports MAX_LIST_ITEM rows, whatever hourlyItems holds.
        return MAX_LIST_ITEM;
    }


}
