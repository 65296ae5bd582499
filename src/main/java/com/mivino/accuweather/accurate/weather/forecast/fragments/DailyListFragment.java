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

import com.mivino.accuweather.accurate.weather.forecast.FeatureFlags;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.adapters.WeatherDetailsAdapter;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;

import java.util.ArrayList;

/**
 * Fragment responsible for displaying daily weather forecast data.
 * Shows a list of daily forecasts with a banner advertisement.
 */
public class DailyListFragment extends BaseFragment {

    // Data properties
    private ArrayList<Object> dayItems = new ArrayList<>();  // List of daily forecast items
    /**
     * Replaced by the KEY_DAY argument in initViews.
     */
    private ArrayList<DataDay> dayList = new ArrayList<>();  // Daily data passed in the arguments

    // Location information
    private String addressName;                 // Display name of the location
    private String timeZone;                        // Timezone of the location

    // Configuration
    private int offset = 0;                       // Timezone offset

    // UI Components
    private View rootView;                          // Root view of the fragment
    private LinearLayout bannerBottom;                         // Bottom banner advertisement container
    private Toolbar toolbar;                     // Toolbar for the fragment
    private ListView listView;                             // List view for displaying daily forecast items
    private TextView addressView;                        // Text view displaying the address name
    private WeatherDetailsAdapter adapter;             // Adapter for the daily forecast list

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Incremented on every view creation, including re-creation of this same fragment.
        WeatherConstants.pageIndex++;
        initViews();
        return rootView;
    }

    /**
     * Copies the day data into the list shown by the adapter.
     */
    private void updateDayItems() {
        dayItems.clear();
        dayItems.addAll(dayList);
        if (FeatureFlags.DEBUG_ENABLED) {

        }
    }

    /**
     * Initializes the UI components.
     * Sets up the toolbar, advertisement banner, and populates initial data.
     */
    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getAppContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getAppContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getAppContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The banner loads before the arguments are read.
        updateBanner();

        // Retrieve data passed to the fragment
        Bundle bundle = getArguments();
        // The arguments must contain KEY_DAY. KEY_OFFSET reads as 0 when absent.
        dayList = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");

        // Initialize properties from bundle
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        // Update UI
        addressView.setText(addressName);
        // dayItems must be filled before the adapter is built, because the adapter receives that
        // list.
        updateDayItems();
        // Daily mode: the hourly list is null and only dayItems is passed.
        adapter = new WeatherDetailsAdapter(getActivity(),
                null, dayItems, timeZone, offset,
                WeatherConstants.FORECAST_DAILY,
                isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        // An empty day list hides the list and switches the home background.
        if (dayItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates the bottom banner advertisement.
     */
    public void updateBanner() {
        ViewUtils.addAdView(bannerBottom, WeatherConstants.bannerAd);
    }

    /**
     * Rebuilds the adapter so the list reflects the current settings.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Unit and time format are fixed when the adapter is built, so a new adapter replaces the
        // old one instead of a plain refresh.
        adapter = new WeatherDetailsAdapter(getActivity(),
                null, dayItems, timeZone, offset,
                WeatherConstants.FORECAST_DAILY,
                isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the adapter so the list reflects the current settings.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // The adapter is rebuilt for the same reason as on a unit change.
        adapter = new WeatherDetailsAdapter(getActivity(),
                null, dayItems, timeZone, offset,
                WeatherConstants.FORECAST_DAILY,
                isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
