/*
 * Shows a ready-made hourly forecast list; it fetches nothing and reads everything from the
 * arguments bundle when its view is created. onCreateView inflates the layout and calls initViews,
 * which installs the toolbar as the host activity's action bar, loads the bottom banner and copies
 * the bundled hours into hourlyItems. It then builds a WeatherDetailsAdapter in hourly mode, with
 * the moon phase of the first bundled day. The temperature-unit, time-format and display-settings
 * callbacks each rebuild that adapter, so the list picks up the current preferences.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.adapters.WeatherDetailsAdapter;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;

import java.util.ArrayList;

public class HourlyListFragment extends BaseFragment {

    /**
     * The list the adapter reads. updateHourlyItems refills this same object in place rather than
     * replacing it.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private String addressName;
    private String timeZone;
    /**
     * Passed to the adapter as is. Bundle.getInt gives 0 when "KEY_OFFSET" is missing.
     */
    private int offset = 0;
    private View rootView;
    private LinearLayout bannerBottom;
    private Toolbar toolbar;
    private TextView addressView, timeView;
    private ListView listView;
    private WeatherDetailsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_list_hourly,
                container, false);
        // Incremented on every view creation, so a recreated view is counted again.
        WeatherConstants.pageIndex++;
        initViews();
        return rootView;
    }

    private void updateHourlyItems() {
        // When "KEY_HOURLY" is missing, hourlyItems keeps its old contents, which are empty on
        // first creation.
        if (hourlyData != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyData);
        }
    }

    /**
     * Initializes the UI components.
     */
    private void initViews() {
        // getAppContext() must be an AppCompatActivity by this point, because the toolbar found
        // here becomes its action bar with up navigation.
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getAppContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getAppContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getAppContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBanner();
        // getArguments() must be non-null. The unchecked casts below assume "KEY_HOURLY" holds
        // DataHour objects and "KEY_DAY" holds a list.
        Bundle bundle = getArguments();
        hourlyData = (ArrayList<DataHour>)
                bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle
                .getSerializable("KEY_DAY");
        updateHourlyItems();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);
        // Unlike HourlyForecastFragment, the title here is the fixed string with no date appended.
        timeView.setText(getAppContext().getString(
                R.string.title_hourly_weather));
        adapter = new WeatherDetailsAdapter(getActivity(),
                hourlyItems, dayItems, timeZone, offset, WeatherConstants.FORECAST_HOURLY,
                isFahrenheit(), is12HourFormat());
        // Needs "KEY_DAY" to hold at least one element, and that first element must be a DataDay.
        adapter.setCurrentMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hours, the list is hidden and the main activity's home background is changed.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates bottom banner.
     */
    public void updateBanner() {
        ViewUtils.addAdView(bannerBottom, WeatherConstants.bannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Creates a new adapter instead of updating the old one, so isFahrenheit() and
        // is12HourFormat() are read again. The same four steps appear in each settings callback,
        // so keep them matching.
        adapter = new WeatherDetailsAdapter(getActivity(),
                hourlyItems, dayItems, timeZone, offset, WeatherConstants.FORECAST_HOURLY,
                isFahrenheit(), is12HourFormat());
        adapter.setCurrentMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherDetailsAdapter(getActivity(),
                hourlyItems, dayItems, timeZone, offset, WeatherConstants.FORECAST_HOURLY,
                isFahrenheit(), is12HourFormat());
        adapter.setCurrentMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDisplaySettingsChanged() {
        super.onDisplaySettingsChanged();
        adapter = new WeatherDetailsAdapter(getActivity(),
                hourlyItems, dayItems, timeZone, offset, WeatherConstants.FORECAST_HOURLY,
                isFahrenheit(), is12HourFormat());
        adapter.setCurrentMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
