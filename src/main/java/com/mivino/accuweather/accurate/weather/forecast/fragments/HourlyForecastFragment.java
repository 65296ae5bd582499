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
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment responsible for displaying hourly weather forecast data.
 * Loads and displays hourly weather information in a list view with banner ads.
 */
public class HourlyForecastFragment extends BaseFragment {

    // UI components
    private View rootView;                  // Root view of the fragment
    private TextView addressView;            // Displays the location name
    private TextView timeView;         // Shows the title and forecast time
    private ListView listView;                 // List view for hourly forecast items
    private View progressBar;              // Loading indicator

    // Banner ad containers
    private LinearLayout bannerBottom;               // Bottom banner ad container
    private LinearLayout bannerEmpty;              // Banner ad container for the empty state

    // Data containers
    private ArrayList<Object> hourlyItems = new ArrayList<>();        // List of hourly forecast items
    private DataDay dayData;                   // Current day's data for moon phase

    // Request parameters
    private String addressName;             // Location name
    private String timeZone;                   // Timezone of the location
    private double latitude;                   // Latitude of the location
    private double longitude;                  // Longitude of the location
    private long time;                         // Timestamp for the request
    /**
     * Stays 0 until showWeather parses the offset. An offset of "5.5" hours becomes 19,800,000.
     */
    private int offsetMillis = 0;            // Timezone offset in milliseconds

    // Helper and utility
    private Toolbar toolbar;              // Toolbar for the fragment
    private WeatherLoader weatherRequester;     // Helper for making weather data requests
    private WeatherDetailsAdapter hourlyAdapter;   // Adapter for displaying hourly data

    // State flags
    private boolean useCurrentAddress = false; // Whether to save under the current location key
    /**
     * Cleared once cached data is shown, a response arrives, or showWeather runs. Until then
     * updateBanners does not load the empty-state banner.
     */
    private boolean needsFetch = true;        // Initial state is loading
    /**
     * Keeps showWeather from rewriting the title on later calls.
     */
    private boolean titleSet = false;

    /**
     * Sets the current day's data for reference
     * @param dayData The day's weather data
     */
    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * Sets whether to use the current location
     * @param useCurrentAddress If true, the data is saved under the current location key
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Creates a new instance of HourlyForecastFragment with the specified parameters.
     *
     * @param addressName Name of the location
     * @param timeZone Timezone of the location
     * @param latitude Latitude of the location
     * @param longitude Longitude of the location
     * @param time Timestamp for the forecast
     * @return A new instance of HourlyForecastFragment
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone,
            double latitude, double longitude, long time) {
        // All values travel in the arguments bundle, and onCreate(Bundle) reads them back only when
        // "address_name" is present.
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle args = getArguments();
        // Without "address_name" these fields stay unset and weatherRequester stays null. The view
        // method then falls back to the superclass view.
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            weatherRequester = new WeatherLoader(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // initViews must run before loadHourlyData, because loading and showWeather use
        // progressBar, timeView and listView.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, parent, false);
            initViews();
            loadHourlyData();
            return rootView;
        } else {
            return super.onCreateView(inflater, parent, savedState);
        }
    }

    /**
     * Initializes the UI components.
     */
    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        updateBanners();
        progressBar.setVisibility(View.VISIBLE);
        addressView.setText(addressName);
        // offsetMillis is still 0 here, so this first title is in UTC, in the date pattern from WeatherUtils.
        // showWeather replaces it once the offset is known. time is scaled by 1000, e.g.
        // 1,500,000,000 becomes 1,500,000,000,000.
        timeView.setText(getAppContext().getString(R.string.title_hourly_weather) + " " +
                        DateFormatter.formatTime(
                                time * 1000, offsetMillis, WeatherUtils.getDatePattern(getAppContext()))
        );
        ((AppCompatActivity) getAppContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getAppContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getAppContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Loads hourly forecast data for the specified location and time.
     * First checks local storage for cached data, then falls back to network if needed.
     */
    public void loadHourlyData() {
        // Cache key: 51.5 and -0.12 give "51.5,-0.12", or "CurrentAddress" when useCurrentAddress
        // is set, the same key that onSuccess saves under.
        String location = useCurrentAddress ? "CurrentAddress" : latitude + "," + longitude;
        WeatherEntity weatherData = ApplicationModules.getInstants().getHourlyWeatherData(
                getAppContext(), time, location);
        if (weatherData != null) {
            needsFetch = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherData);
        } else if (!UtilsLib.isNetworkConnect(getAppContext())) {
            UtilsLib.showToast(getAppContext(), getAppContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            // The result arrives through onSuccess or onError, which hide the progress bar.
            weatherRequester.fetchWeatherDataHourly(latitude, longitude, time);
        }
    }

    /**
     * Loads the bottom banner, and the empty-state banner once loading has
     * finished without any items.
     */
    public void updateBanners() {
        ViewUtils.addAdView(bannerBottom, WeatherConstants.bannerAd);
        // The empty-state banner appears only after loading has finished with no hourly items.
        if (!needsFetch && hourlyItems.isEmpty()) {
            ViewUtils.addAdView(bannerEmpty, WeatherConstants.bannerAd);
        }
    }

    /**
     * Updates the hourly data items from the provided list.
     * @param hourlyDataList List of hourly data to display
     */
    private void setHourlyItems(List<DataHour> hourlyDataList) {
        // A null list keeps the previous items rather than clearing them.
        if (hourlyDataList != null) {
            hourlyItems.clear();
            hourlyItems.addAll(hourlyDataList);
        }
    }

    /**
     * Displays the hourly weather data in the list view.
     * @param weatherData The weather data to display
     */
    public void showWeather(WeatherEntity weatherData) {
        // Cleared even when weatherData is null.
        needsFetch = false;
        if (weatherData != null) {
            // Timezone offset in milliseconds
            try {
                // Converts hours to milliseconds: -3.5 gives -12,600,000. The int cast holds
                // offsets up to about 596 hours. An unparsable value keeps the previous offset.
                offsetMillis = (int) (
                        Float.parseFloat(weatherData.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            // Set the title once data has been fetched
            if (!titleSet) {
                timeView.setText(getAppContext().getString(
                        R.string.title_hourly_weather) + " " +
                        DateFormatter.formatDate(
                                time * 1000, offsetMillis, getAppContext()));
                titleSet = true;
            }
            // hourlyItems is the list handed to the adapter, so it is refilled before the adapter
            // is built.
            setHourlyItems(weatherData.getHourly().getData());
            timeZone = weatherData.getTimezone();
            // A new adapter is built on every call so that it picks up the current unit and
            // time-format settings.
            hourlyAdapter = new WeatherDetailsAdapter(getActivity(),
                    hourlyItems, null, weatherData.getTimezone(),
                    offsetMillis, WeatherConstants.FORECAST_HOURLY,
                    isFahrenheit(), is12HourFormat());
            // The moon phase is set only if setDayData was called before this point.
            if (dayData != null) {
                hourlyAdapter.setCurrentMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            if (hourlyItems.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
                updateBanners();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback when a weather data request is successful.
     *
     * @param requestType Type of the request
     * @param responseString JSON response string
     * @param timestamp The requested time, passed on when saving the data
     */
    @Override
    public void onSuccess(RequestType requestType, String responseString, String timestamp) {
        super.onSuccess(requestType, responseString, timestamp);
        // The progress bar is hidden and needsFetch cleared for every request type, before the
        // type is checked.
        progressBar.setVisibility(View.GONE);
        needsFetch = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setWeatherLoading(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(responseString);
            if (weatherEntity != null) {
                try {
                    // A response without current conditions is neither shown nor cached.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String key = latitude + "," + longitude;
                        if (useCurrentAddress) {
                            key = "CurrentAddress";
                        }
                        // timestamp is passed through unchanged as the string stored with the data.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getAppContext(), timestamp, key, weatherEntity);
                    }
                } catch (Exception e) {
                    // Failures while showing or saving are only logged, and the data may already
                    // be on screen.
                    DebugLog.loge(e);
                }
            }
        }
    }

    /**
     * Callback when a weather data request fails.
     *
     * @param requestType Type of the failed request
     * @param errorCode Error code
     * @param message Error message
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        super.onError(requestType, errorCode, message);
        // needsFetch stays true here, so the empty-state banner is not loaded after a failed
        // request.
        progressBar.setVisibility(View.GONE);
    }
}
