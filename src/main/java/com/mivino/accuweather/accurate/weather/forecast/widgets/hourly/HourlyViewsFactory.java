package com.mivino.accuweather.accurate.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetNavigator;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the rows of the hourly widget list, one page of hoursPerPage hours at a time. Each refresh
 * of this widget moves the list on by one page.
 */
public class HourlyViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;

    private volatile List<HourlyItem> items = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    private volatile int utcOffset = 0;
    private volatile String timeFormat = "12h";
    private volatile String temperatureUnit = "C";
    private volatile int appWidgetId;
    private int hoursPerPage = 5;
    /**
     * Index of the page of hoursPerPage hours being shown. It goes back to 0 when the address changes,
     * when the page runs past the data, or when there is no data.
     */
    private int pageIndex = 0;
    private RemoteViews views;

    private WidgetNavigator addressResolver;

    public HourlyViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetPreferenceStore.getWidgetAddressId(this.context, appWidgetId);
        this.timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        this.temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        this.addressResolver = new WidgetNavigator();
    }

    @Override
    public void onCreate() {
       loadItems();
    }

    @Override
    public void onDataSetChanged() {

        // These settings are read again on every data change, so a new unit or time format shows
        // without recreating the factory.
        this.timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context)) ? "12h" : "24h";
        this.temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";

        // A pending refresh for this widget moves the list to the next page of hours
        if (WidgetPreferenceStore.hourlyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            // The id is removed once it is handled, so one refresh moves the list on by exactly
            // one page.
            WidgetPreferenceStore.hourlyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            ++pageIndex;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // The count is always hoursPerPage. Rows past the loaded items keep the layout's own content
        // and only get the click intent.
        return hoursPerPage;
    }

    @Override
    public RemoteViews getViewAt(int i) {
        views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);

        if (WidgetPreferenceStore.isLargeResolution(context)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }

        if (i <= items.size() - 1) {
            HourlyItem item = items.get(i);
            if (item != null) {
                views.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIconRes(item.icon));
                // The stored value is converted only for Celsius, so it is treated as Fahrenheit.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(item.temperatureValue))));
                } else {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.temperatureValue)));
                }
                if (timeFormat.equals("12h")) {
                    // item.time is in milliseconds. utcOffset moves it into the location's local
                    // time.
                    views.setTextViewText(R.id.tv_day_item_widget_hourly, DateFormatter.formatTime(item.time, utcOffset, "hh:mm a"));
                } else {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly, DateFormatter.formatTime(item.time, utcOffset, "HH:mm"));
                }
            } else {
                views.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                views.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // This fill-in intent is merged into the list's click template, so a tap opens this row's
        // address.
        Intent intent  = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        views.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);

        return views;
    }


    @Override
    public RemoteViews getLoadingView() {
        // Returns the row built last. Before the first getViewAt this is null.
        return views;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private HourlyItem toHourlyItem(DataHour dataHour) {
        HourlyItem item = new HourlyItem();
        item.icon = dataHour.getIcon();
        // The source time is in seconds. For example, 3600 s becomes 3,600,000 ms.
        item.time = dataHour.getTime() * 1000L;
        item.temperature = dataHour.getTemperature();
        item.temperatureValue = dataHour.getTemperature();

        return item;
    }

    /**
     * Rebuilds the items for the current address and page. With no address or no weather data, it
     * shows placeholder rows.
     */
    private void loadItems() {
        int addressPosition = WidgetPreferenceStore.getWidgetAddressPosition(this.context, appWidgetId);
        Address address = addressResolver.selectAddressAt(this.context, addressPosition, appWidgetId);
        this.items.clear();
        List<HourlyItem> filteredItems = new ArrayList<>();
        if (address != null) {
            String addressId = ApplicationModules.getAddressId(address);
            // When the widget now points at another address, the list starts again at the first
            // page.
            if (!this.addressId.equals(addressId)) {
                pageIndex = 0;
            }
            this.addressId = addressId;

            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weatherEntity != null) {
                try {
                    // The offset is given in hours as text. For example, "5.5" becomes 19,800,000
                    // ms. If the text can't be parsed, the previous utcOffset stays.
                    int offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                    this.utcOffset = offset;
                } catch (NumberFormatException ignore) {

                }
                addressName = address.getFormatted_address();

                if ((pageIndex - 1) * hoursPerPage >= weatherEntity.getHourly().getData().size()) {
                    pageIndex = 0;
                }

                // With 24 hours and hoursPerPage 5, pages start at 0, 5, 10, 15 and 20. Page 5 would
                // start at 25, so it goes back to 0.
                if ((pageIndex * hoursPerPage) >= (weatherEntity.getHourly().getData().size())) {
                    pageIndex = 0;
                }

                int start = pageIndex * hoursPerPage;
                int end = (pageIndex + 1) * hoursPerPage;

                // Shift the window back so the last page still ends at the end of the data
                if (end >= weatherEntity.getHourly().getData().size()) {
                    // With 24 hours on page 4: start is 20 and end is 25, so forward is 1 and
                    // start becomes 19. The loop then adds indexes 19 to 23.
                    int forward = end - weatherEntity.getHourly().getData().size();
                    // With fewer hours than a page, the page starts at the first hour.
                    start = Math.max(start - forward, 0);
                }

                for (int index = start; index <= end; index++) {
                    if (index < weatherEntity.getHourly().getData().size()) {
                        filteredItems.add(toHourlyItem(weatherEntity.getHourly().getData().get(index)));
                    }
                }
            } else {
                fillEmptyItems();
            }
        } else {
            fillEmptyItems();
        }
        // After fillEmptyItems, filteredItems is empty, so items holds only the null placeholders.
        this.items.addAll(filteredItems);
    }

    /**
     * Adds hoursPerPage + 1 nulls, so 6 for 5. Each one shows as "--" in getViewAt.
     */
    public void fillEmptyItems() {
        pageIndex = 0;
        for (int i = 0; i <= hoursPerPage; i++) {
            items.add(null);
        }
    }
}
