/*
 * Shows the weather for one saved address: current conditions, sun and moon times, readings in the
 * chosen units, a 24-hour list with a temperature line chart, and a daily list with range bars.
 * When the address is flagged for ads, an ad page is shown instead. setAddressAndLoad is the entry
 * point, and it needs onCreateView to have bound the views and created the loader first. It either
 * shows a cached entity from ApplicationModules or calls loadWeatherData, whose network result
 * arrives in onSuccess or onError. updateUI copies the entity's parts into shared fields, which
 * the refresh methods, click handlers and list builders read later; hourly chart values are
 * computed on a background thread and drawn on the main thread.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.adapters.ChartAdapter;
import com.mivino.accuweather.accurate.weather.forecast.adapters.DailyForecastAdapter;
import com.mivino.accuweather.accurate.weather.forecast.adapters.HourlyAdapter;
import com.mivino.accuweather.accurate.weather.forecast.custom.ChartValueFormatter;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.BarChartItem;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.IntentHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherIconUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.AddressListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ClickListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ItemClickListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Loader results come back through the overridden onSuccess, onError and onNetworkError, and each
 * of them also passes the call on to BaseFragment. The unit and format refresh methods redraw only
 * the views that depend on the changed setting. They reuse the fields filled by the last updateUI
 * rather than reloading data.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ItemClickListener, AddressListener, ClickListener {

    /**
     * Bound once in initViews. Written by updateUI and again by the matching refresh method when a
     * unit or time format changes.
     */
    private TextView dateText, summaryText, temperatureText, maxTempText, minTempText,
            humidityText, precipitationText, apparentTempText, windText, dewPointText,
            pressureText, sunriseText, chanceOfRainText, sunsetText, detailCurrentlyText, detailWeatherText,
            cloudCoverText, uvIndexText, hourText, hourTypeText, rainProbabilityText,temperatureUnitText, moonPhaseText;

    private ImageView precipTypeIcon, shareIcon, rateIcon, weatherIcon, moonPhaseIcon;

    private LineChart hourlyChart;

    private RecyclerView hourRecycler, dayRecycler, chartDailyRecycler;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Created in onCreateView with this fragment as the callback target, so its results arrive in
     * onSuccess and onError. setAddressAndLoad and loadWeatherData need it to exist.
     */
    private WeatherLoader weatherLoader;
    private LinearLayout weatherLayout, clickLocation, detailWeatherLayout, detailCurrentlyLayout, adViewBottom, nativeAdBottom, nativeHomeAd, adsTwo;
    private RelativeLayout adsLayout;
    private HourlyAdapter hourAdapter;

    private DailyForecastAdapter dayAdapter;

    private View rootView;
    private ScrollView weatherScroll, adsScroll;
    /**
     * Holds the scroll listener added by the latest updateUI, so that the next update can remove
     * it before adding a new one. It is null until the first update. The listener added in
     * initViews is not stored here.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * These start as empty objects and lists, and updateUI replaces them with parts of the loaded
     * entity. onClick checks the list sizes to tell whether any data has been shown yet.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    /**
     * Created on the first tap of either detail link, then reused for both dialog kinds.
     */
    private WeatherDetailDialog detailDialog;
    /**
     * The entity currently on screen, or null before the first updateUI. loadWeatherData uses the
     * null case to decide whether fresh cached data still needs drawing.
     */
    private WeatherEntity weatherEntity;
    /**
     * Time zone name from the entity. refreshSunTimes does nothing while this is still null, that
     * is, before any update.
     */
    private String timezone;
    /**
     * The location's UTC offset in milliseconds, which every displayed time uses. For example, an
     * entity offset of "5.5" hours becomes 5.5 × 3,600,000 = 19,800,000.
     */
    private int utcOffset = 0;
    /**
     * Set by setAddressAndLoad. When it is true, updateUI also persists the entity and replaces
     * the entity's offset with the device's own offset.
     */
    private boolean isHomeAddress;

    /**
     * Stores the address under "Address", which onCreateView reads back, and the boolean under
     * "Load". Loading does not start here; the host must call setAddressAndLoad afterwards.
     */
    public static HomeFragment newInstance(Address address, boolean isLoad) {
        HomeFragment f = new HomeFragment();

        Bundle b = new Bundle();
        b.putBoolean("Load", isLoad);
        b.putSerializable("Address", address);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container,false);


        initViews();
        if (Preference.getAddressList(getContext()) != null) {
            if (Preference.getAddressList(getContext()).size() > 3) {
                mainActivity.getAddLocationView().setVisibility(View.GONE);
            } else {
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        address = (Address) getArguments().getSerializable("Address");
        weatherLoader = new WeatherLoader(this);

        return rootView;
    }

    /**
     * Switches the page to a new address. A null address is ignored entirely. The views and loader
     * from onCreateView must already exist, since every branch below touches them.
     */
    public void setAddressAndLoad(Address address, boolean isHomeAddress) {
        if (address != null) {
            this.address = address;
            this.isHomeAddress = isHomeAddress;
            boolean isAdView = this.address.isAdView();
            assert mainActivity != null;
            if (Preference.getAddressList(getContext()) != null) {
                if (Preference.getAddressList(getContext()).size() > 3) {
                    mainActivity.getAddLocationView().setVisibility(View.GONE);
                } else {
                    mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
                }
            } else {
                mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
            }
            // A current-location address with no name gets the localized "current location" label.
            // That label is used as the screen title and is later copied onto the fetched entity.
            if ((this.address.getFormatted_address() == null || this.address.getFormatted_address().isEmpty()) && this.address.isCurrentAddress) {
                this.address.setFormatted_address(getString(R.string.txt_current_location));
            }

            mainActivity.setTitleText(this.address.getFormatted_address());

            // The ad path shows two ads and scrolls the ad page to the top. No weather is read or
            // requested.
            if (isAdView) {
                weatherLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.VISIBLE);
                ViewUtils.addAdView(adsTwo, WeatherConstants.bannerAd);
                ViewUtils.addAdView(nativeHomeAd, WeatherConstants.smallAd);
                adsScroll.fullScroll(View.FOCUS_UP);
            } else {

                weatherLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.GONE);

                weatherScroll.fullScroll(View.FOCUS_UP);

                // Without geometry there are no coordinates to request, so nothing is shown or
                // loaded.
                if (this.address != null && this.address.getGeometry() != null) {

                    WeatherEntity entity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
                    if (entity != null) {
                        // The cached entity is drawn right away, and the background follows its
                        // current icon. For example, data updated 20 minutes ago (1,200,000 ms) is
                        // only shown. Data updated 40 minutes ago (2,400,000 ms) also starts a
                        // reload. If the store returns the same entity, it then fails
                        // loadWeatherData's 15-minute check, so loadWeatherData goes to the
                        // network or shows the no-network message.
                        mainActivity.setBackground(WeatherIconUtils.getBackgroundResource(entity.getCurrently().getIcon()), isBackgroundImageHidden());
                        // reload when the cached data is older than 30 minutes
                        if ((System.currentTimeMillis() - entity.getUpdatedTime()) > 1800000L) {
                            loadWeatherData();
                        }
                        updateUI(entity);
                    } else {
                        loadWeatherData();
                    }

                }
            }
        }
    }
    

    /**
     * For an ad-flagged address, both ads on the ad page are re-added and the page is scrolled to
     * the top. Otherwise a banner is added to adViewBottom, whose visibility this method does not
     * change.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            ViewUtils.addAdView(nativeHomeAd, WeatherConstants.smallAd);
            ViewUtils.addAdView(adsTwo, WeatherConstants.bannerAd);
            adsScroll.fullScroll(View.FOCUS_UP);
        } else {
            ViewUtils.addAdView(adViewBottom, WeatherConstants.bannerAd);
        }
    }

    /**
     * The whole chain from context down to the location must be non-null; otherwise the call does
     * nothing, and a running refresh spinner is not stopped here. Stored data less than 15 minutes
     * old is reused: for example, 10 minutes (600,000 ms) is below 900,000. Older or missing data
     * triggers a request if a network is available. With no network, the default background and a
     * toast are shown instead.
     */
    private void loadWeatherData() {
        if (getContext() != null && address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {

            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();

            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);

            try {
                WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
                // cached data younger than 15 minutes is used without a request
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: "
                            + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    // If an entity is already on screen, fresh stored data is not drawn again. A
                    // pull-to-refresh within 15 minutes then only stops the spinner.
                    if (this.weatherEntity == null) {
                        updateUI(weatherEntity);
                    }
                    swipeRefresh.setRefreshing(false);
                    mainActivity.setAdsVisible(true);
                } else if (WeatherUtils.isNetworkAvailable(getContext())) {
                    WeatherUtils.showLoading(getContext(), getContext().getString(R.string.alert_loading_data));
                    weatherLoader.fetchWeatherData(latitude, longitude, 0L);
                } else {

                    mainActivity.setBackground(R.drawable.bg1, isBackgroundImageHidden());
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called by the swipe gesture, which is only enabled while weatherScroll is at its top. The
     * spinner is set first so it also shows when loadWeatherData answers from the store.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        mainActivity.setAdsVisible(true);
    }

    /**
     * Must run after inflation and before any other method touches the view fields; onCreateView
     * calls it right after inflating.
     */
    public void initViews() {
        clickLocation = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        clickLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLocationSearch();
            }
        });

        nativeHomeAd = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        adViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottom = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        detailCurrentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);

        // The weather page starts visible. The "detail" link for the current summary stays hidden
        // until updateUI checks whether the summary text is cut off.
        weatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.VISIBLE);

        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        chartDailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        detailCurrentlyText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateIcon = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
        dayRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);

        TextView moreHourView = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView moreDayView = (TextView) rootView.findViewById(R.id.llMoreDay);

        // Both bottom ad containers start hidden. updateAdLayout fills adViewBottom but leaves its
        // visibility as it is.
        nativeAdBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);

        moreHourView.setOnClickListener(this);
        moreDayView.setOnClickListener(this);
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherText.setOnClickListener(this);

        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);

        // Pull-to-refresh works only when the content is scrolled fully up. Otherwise a downward
        // swipe would start a refresh instead of scrolling back. updateUI adds a second listener
        // with the same rule.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (weatherScroll.getScrollY() == 0)
                swipeRefresh.setEnabled(true);
            else
                swipeRefresh.setEnabled(false);

        });
        shareIcon.setOnClickListener(v -> IntentHelper.shareApp(getActivity()));
        rateIcon.setOnClickListener(v -> IntentHelper.rateApp(getContext()));


    }

    /**
     * Every response hides the loading indicator and stops the spinner, but only a weather
     * response is parsed. A parse that returns null leaves the screen and the store unchanged,
     * although the loading flag is still cleared and ads are shown. BaseFragment's handler runs
     * last, after this fragment has updated.
     */
    @Override
    public void onSuccess(RequestType type, String response, String key) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoading();
        swipeRefresh.setRefreshing(false);

        if (type.equals(RequestType.WEATHER_REQUEST)) {
            weatherLoader.setWeatherLoading(false);
            WeatherEntity entity = WeatherUtils.parseWeatherEntity(response);

            if (entity != null) {
                entity.setAddressFormatted(address.getFormatted_address());
                // The stamp records when the data was fetched. The 15- and 30-minute age checks in
                // loadWeatherData and setAddressAndLoad compare against it.
                entity.setUpdatedTime(System.currentTimeMillis());
                // The entity is drawn before it is stored. Saving uses the same id that
                // setAddressAndLoad and loadWeatherData read back.
                updateUI(entity);

                if (address != null) {
                    ApplicationModules.getInstants().saveWeatherData(getContext(), ApplicationModules.getAddressId(address), entity);
                }
                WeatherUtils.saveLastUpdateTime(getContext());
            }
            swipeRefresh.setRefreshing(false);

            mainActivity.setAdsVisible(true);
        }

        super.onSuccess(type, response, key);
    }

    /**
     * Receives the hourly temperatures on the main thread and draws at most the first 24 of them.
     * A value that arrives after the fragment has lost its context is dropped. Errors are ignored,
     * so a failed computation leaves the chart as it was.
     */
    public Observer<ArrayList<Integer>> createTemperatureObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(Disposable d){}
            @Override
            public void onNext(ArrayList<Integer> temperatures) {
                if (getContext() == null)
                    return;
                setupLimitedHourlyChart(temperatures);
            }
            @Override
            public void onError(Throwable error) { }
            @Override
            public void onComplete() {}
            // Copies values up to the cap: 48 temperatures give 24, and 10 give all 10. An empty
            // list reaches setupHourlyChart, which then does nothing.
            public void setupLimitedHourlyChart(ArrayList<Integer> temperatures) {
                ArrayList<Integer> limited24 = new ArrayList<>();
                int max = 24;

                int i = 0;
                while (i < temperatures.size() && i != max) {
                    limited24.add(temperatures.get(i));
                    i++;
                }

                setupHourlyChart(limited24);
            }

        };
    }

    /**
     * Runs on the subscribing scheduler (io in loadHourlyTemperatures) and reads weatherEntity as
     * it is at that moment. It walks the entity's full hourly list, not the trimmed hourlyData,
     * which is why the observer caps the result at 24. Each value is rounded, after
     * Fahrenheit-to-Celsius conversion when Celsius is chosen, and cast from long to int. No
     * entity or no hours gives an empty list.
     */
    public Observable<ArrayList<Integer>> createTemperatureObservable() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> e) {
                ArrayList<Integer> temperatures = new ArrayList<>();

                if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {

                    int temperature;

                    Iterator<DataHour> iterator = weatherEntity.getHourly().getData().iterator();
                    while (iterator.hasNext()) {
                        DataHour dataHour = iterator.next();

                        temperature = (int) Math.round(dataHour.getTemperature());

                        if (!isFahrenheit()) {
                            temperature = (int) Math.round(WeatherUtils.convertFahrenheitToCelsius(dataHour.getTemperature()));
                        }

                        temperatures.add(temperature);
                    }

                }

                // Emits only while someone is still subscribed, so a cancelled subscription
                // receives nothing.
                if (!e.isDisposed()) {
                    e.onNext(temperatures);
                    e.onComplete();
                }
            }
        });
    }

    /**
     * Computes the chart values off the main thread and draws them on it. The returned
     * subscription is not kept, so the work cannot be cancelled from here.
     */
    public void loadHourlyTemperatures() {

        Observable<ArrayList<Integer>> observable = createTemperatureObservable();
        Observer<ArrayList<Integer>> observer = createTemperatureObserver();

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Builds one bar per day holding its range, minimum and maximum, then gives every bar the
     * largest range as progressMax. For example, in Fahrenheit mode a day with max 30.7 and min
     * 18.2 has range (int)12.5 = 12 and stores min 18 and max 30. Ranges of 12, 8 and 15 all get
     * progressMax 15. Missing or empty daily data leaves the chart untouched.
     */
    public void updateDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }

        ArrayList<BarChartItem> temperatures = new ArrayList<>();

        int maxValue = 0;
        double value;

        for (DataDay dataDay : weatherEntity.getDaily().getData()) {

            double tempMax = dataDay.getTemperatureMax();
            double tempMin = dataDay.getTemperatureMin();

            // In Celsius mode each converted value is cut to an int before the range is taken, so
            // the range is the difference of whole degrees. For example, 21.9 and 10.2 become 21
            // and 10, giving a range of 11.
            if (!isFahrenheit()) {
                tempMax = (int) WeatherUtils.convertFahrenheitToCelsius(dataDay.getTemperatureMax());
                tempMin = (int) WeatherUtils.convertFahrenheitToCelsius(dataDay.getTemperatureMin());
            }

            value = (int) Math.abs(tempMax - tempMin);
            maxValue = (maxValue < value) ? (int) value : maxValue;

            temperatures.add(new BarChartItem(
                    (int) value, (int) tempMin, (int) tempMax
            ));

        }


        for (int i = 0; i < temperatures.size(); i++) {
            temperatures.get(i).progressMax = maxValue;
        }

        setupDailyChart(temperatures);
    }

    /**
     * Builds a new adapter on every call. On API 24 and up, the list gets a minimum width of 56 dp
     * per day in dailyData, which holds the same days when called from updateUI; for example,
     * eight days give 448 dp.
     */
    public void setupDailyChart(ArrayList<BarChartItem> dailyChartItems) {
        ChartAdapter adapter = new ChartAdapter(getContext(), dailyChartItems);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        chartDailyRecycler.setLayoutManager(horizontalLayoutManagaer);
        chartDailyRecycler.setItemAnimator(new DefaultItemAnimator());

        chartDailyRecycler.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartDailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * The adapter gets dailyData, the time zone name and this fragment as its click target, so day
     * taps reach onItemClick. The daily chart is rebuilt right after. Failures in this part are
     * logged and do not stop the scroll step below.
     */
    public void setupDailyList() {

        try {

            dayAdapter = new DailyForecastAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dayRecycler.setLayoutManager(horizontalLayoutManagaer);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            dayRecycler.setAdapter(dayAdapter);

            updateDailyChart();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
            // In right-to-left layouts the strip is scrolled fully to the right after 100 ms,
            // which lets the list lay out first. Errors here are dropped silently.
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The adapter copies utcOffset, the unit flag and the 12/24-hour flag as they are now. That is
     * why refreshTemperatureViews and refreshSunTimes call this again after those settings change.
     * Hour cells get 70 dp each in 12-hour mode and 50 dp in 24-hour mode on API 24 and up, so 24
     * hours need 1,680 or 1,200 dp. The chart values then load asynchronously.
     */
    public void setupHourlyList() {
        /** Setup hourly list */
        try {

            hourAdapter = new HourlyAdapter(getContext(), hourlyData, utcOffset, isFahrenheit(), is12HourFormat(), this, this);

            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            hourRecycler.setLayoutManager(horizontalLayoutManagaer);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());
            hourRecycler.setAdapter(hourAdapter);

            loadHourlyTemperatures();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (is12HourFormat()) {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                } else {
                    hourRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

        try {
            // Same right-to-left adjustment as the daily strip, applied after the same 100 ms
            // delay.
            final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
            if (isRtl()) {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {
                        }

                    }
                }, 100);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Below API 17 the direction comes from the default locale; from API 17 it comes from the
     * resource configuration. getContext() must be non-null, so this only works while the fragment
     * is attached.
     */
    public boolean isRtl() {
        Configuration config = getContext().getResources().getConfiguration();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        else
            return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Sorts a copy so the caller's list, which is in chart order, stays unchanged. The axis spans
     * 5 below the lowest value to 2 above the highest: temperatures from 12 to 21 give an axis
     * from 7 to 23. With an empty list the axis keeps its previous range.
     */
    private void setChartAxisRange(ArrayList<Integer> values, YAxis yAxis) {
        ArrayList<Integer> copy = new ArrayList<>(values);
        Collections.sort(copy);

        if (!copy.isEmpty()) {

            int maxVal = copy.get(copy.size() - 1) + 2;
            int minVal = copy.get(0) - 5;
            yAxis.setAxisMaximum((float) maxVal);
            yAxis.setAxisMinimum((float) minVal);

        }
    }

    /**
     * Does nothing when the chart view is missing or there are no values. All touch, drag and zoom
     * is switched off, so the chart is display only.
     */
    public void setupHourlyChart(ArrayList<Integer> temperatures) {
        if (hourlyChart == null || temperatures.isEmpty()) return;

        updateChartLayoutParams();

        Description description = hourlyChart.getDescription();
        description.setEnabled(false);

        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        // In right-to-left layouts the values are reversed so the first hour sits on the right,
        // matching the scrolled hour list: [10, 12, 15] is drawn as [15, 12, 10].
        if (isRtl()) {
            ArrayList<Integer> reversedData = new ArrayList<>();
            for (int i = temperatures.size() - 1; i >= 0; i--)
                reversedData.add(temperatures.get(i));

            drawHourlyChart(reversedData);
        } else {
            drawHourlyChart(temperatures);
        }

        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(Color.TRANSPARENT);
        hourlyChart.getXAxis().setEnabled(false);

    }

    /**
     * Each value's x position is its list index. The y range is set from the values before
     * plotting.
     */
    public void drawHourlyChart(ArrayList<Integer> temperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        setChartAxisRange(temperatures, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        hourlyChart.getAxisRight().setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < temperatures.size(); i++) {
            Entry entry = new Entry(i, temperatures.get(i), null);
            values.add(entry);
        }

        // On later calls the existing first data set is refilled, which keeps the styling set up
        // below. Both the data and the chart must be notified so the chart recomputes its bounds.
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet)
                    hourlyChart.getData().getDataSetByIndex(0);
            set.setValues(values);

            hourlyChart.getData().notifyDataChanged();

            hourlyChart.notifyDataSetChanged();
        } else {
            LineDataSet set = new LineDataSet(values, "");
            set.setDrawCircles(false);
            set.setDrawFilled(true);
            set.setColor(Color.parseColor("#ead709"));
            set.setLineWidth(2.0F);
            set.setValueTextSize(14.0F);

            set.setValueTextColor(Color.WHITE);
            set.setValueFormatter(new ChartValueFormatter(getContext()));

            // A drawable fill is used on API 18 and up, and a plain white fill below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                set.setFillColor(Color.WHITE);
            }


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);

            hourlyChart.setData(data);
        }

        // Forces a redraw for both the refilled and the new-data case.
        hourlyChart.invalidate();
    }

    /**
     * Side margins are 16 dp in 12-hour mode and 7 dp in 24-hour mode, following the same flag
     * that picks 70 or 50 dp hour cells in setupHourlyList. The cast requires the chart's parent
     * to be a LinearLayout.
     */
    public void updateChartLayoutParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();

        if (is12HourFormat()) {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            params.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            params.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }

        hourlyChart.setLayoutParams(params);
    }


    /**
     * Returns early when getContext() is null. The entity and offset are stored before any text is
     * formatted, because every time shown below depends on utcOffset.
     */
    private void updateUI(WeatherEntity entity) {

        if (getContext() == null)
            return;

        // With isHomeAddress set, the entity is also saved under "KEY_ADD_DATABASE_WEATHER".
        if (isHomeAddress) {
            PreferenceHelper.saveObjectSPR(entity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        if (entity != null) {
            DebugLog.loge("updateUI");
            weatherEntity = entity;
            // If the offset fails to parse, utcOffset keeps its previous value, which is 0 before
            // any update.
            try {
                // offset is given in hours, kept in milliseconds
                utcOffset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException nfe) {
            }
            // Both pages return to the top so the new location starts at its header.
            weatherScroll.fullScroll(View.FOCUS_UP);
            adsScroll.fullScroll(View.FOCUS_UP);
            currently = entity.getCurrently();

            // With isHomeAddress set, the entity's offset is replaced by the device's current offset,
            // which is the raw offset plus DST savings while DST is in effect. For example, a +1 h
            // zone in summer gives 3,600,000 + 3,600,000 = 7,200,000. That value is also saved for
            // later screens.
            if (isHomeAddress) {
                int currentOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    currentOffset += TimeZone.getDefault().getDSTSavings();
                }
                if (utcOffset != currentOffset) {
                    utcOffset = currentOffset;
                }

                // Saved on every home-address update, even when the value is unchanged.
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", utcOffset, getContext());

            }
            // The current icon code selects the weather drawable, but a summary containing "Humid"
            // switches it to the humidity drawable. The same choice is reused for precipTypeIcon
            // further down.
            int currentResIcon = WeatherUtils.getWeatherIconRes(currently.getIcon());

            if (currently.getSummary().contains("Humid")) {
                currentResIcon = R.drawable.humidity;
            }

            timezone = entity.getTimezone();
            dateText.setText(
                    DateFormatter.formatTime(currently.getTime() * 1000L, utcOffset, "EEE") + " " +
                            DateFormatter.formatDate(currently.getTime() * 1000L, utcOffset, getContext()));
            hourText.setText(DateFormatter.formatTime(currently.getTime() * 1000L, utcOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), getContext()));

            /** Get list hourly */
            hourlyData = entity.getHourly().getData();
            if (hourlyData != null && hourlyData.size() > 24) {
                ArrayList<DataHour> hourlies = new ArrayList<>();
                for (int i = 0; i <= 23; i++) {
                    hourlies.add(hourlyData.get(i));
                }

                hourlyData = hourlies;

            }


            /** Get list Daily */
            dailyData = entity.getDaily().getData();
            today = dailyData.get(0);


            // Sunrise and sunset come from the first day. They use "HH:mm" in 24-hour mode, and
            // "hh:mm a" with an AM/PM marker otherwise.
            if (!is12HourFormat()) {
                sunriseText.setText(DateFormatter.formatTime(entity
                        .getDaily().getData()
                        .get(0).getSunriseTime() * 1000L, utcOffset, "HH:mm"));

                sunsetText.setText(DateFormatter.formatTime(entity
                        .getDaily().getData()
                        .get(0).getSunsetTime() * 1000L, utcOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatTime(entity
                        .getDaily().getData()
                        .get(0).getSunriseTime() * 1000L, utcOffset, "hh:mm a"));

                sunsetText.setText(DateFormatter.formatTime(entity
                        .getDaily().getData()
                        .get(0).getSunsetTime() * 1000L, utcOffset, "hh:mm a"));
            }

            // Rewrites hourText set above and fills hourTypeText to match the 12/24-hour setting.
            updateTimeText();

            // Stored temperatures are treated as Fahrenheit. Fahrenheit mode only rounds them,
            // while Celsius mode converts each one and then rounds it.
            if (isFahrenheit()) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTempText.setText(Math.round(today.getTemperatureMin()) + "");
                maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                boolean flag = (Math.round(
                        WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) < 10L
                ) & (Math.round(
                        WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) > 0L);
                if (flag) {

                    temperatureText.setText(
                            Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) + ""
                    );

                } else {
                    temperatureText.setText(
                            Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) + ""
                    );
                }

                minTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMin())) + "");
                maxTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");

            }

            weatherIcon.setImageResource(currentResIcon);

            // Cloud cover and humidity are fractions, shown as rounded percentages: 0.43 shows as
            // 43%.
            cloudCoverText.setText(Math.round((currently.getCloudCover() * 100.0)) + "%");
            humidityText.setText(Math.round(currently.getHumidity() * 100.0) + "%");

            // The moon phase string is parsed as a number for both the name and the icon. A
            // non-numeric value throws NumberFormatException, which is not caught here.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(
                    Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase()),
                    getContext()
            ));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIconResource(
                    Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())
            ));

            // The UV index is cut to a whole number and followed by its description in brackets:
            // 6.8 gives "6 (…)".
            StringBuilder uvDetail = new StringBuilder();
            uvDetail.append((int) currently.getUvIndex()).append(" ");
            uvDetail.append("(").append(WeatherUtils.getUvDescription(getContext(), currently.getUvIndex())).append(")");
            uvIndexText.setText(uvDetail.toString());

            // Builds an optional bracketed precipitation type, then a space and the probability as
            // a whole percent. With no type and a probability of "0.5", the result is " 50%",
            // trimmed to "50%". A missing probability counts as "0", and an unparseable one as "
            // 0".
            StringBuilder chanceRain = new StringBuilder();

            if (!WeatherUtils.isPrecipTypeEmpty(getContext(), currently.getPrecipType())) {
                chanceRain.append("(")
                        .append(WeatherUtils.getPrecipTypeLabel(getContext(), currently.getPrecipType()))
                        .append(")");
            }
            String probabilities = "0";

            try {
                if (currently.getPrecipProbability() != null) {
                    probabilities = currently.getPrecipProbability();
                }
                chanceRain.append(" ").append((int) (Float.parseFloat(probabilities) * 100));
            } catch (NumberFormatException nfe) {
                chanceRain.append(" 0");
            }

            chanceRain.append("%");

            chanceOfRainText.setText(chanceRain.toString().trim());
            // The same text is written to both views.
            rainProbabilityText.setText(chanceRain.toString().trim());


            // Prints up to six fraction digits without trailing zeros: 0.25 prints as "0.25" and
            // 2.0 as "2".
            DecimalFormat precipIntensityFormat = new DecimalFormat("#0.######");

            // Dew point and feels-like temperature follow the same rule as the main temperature.
            if (isFahrenheit()) {
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
                apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            } else {
                dewPointText.setText(
                        Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getDewPoint())) + ""
                );
                apparentTempText.setText(
                        Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getApparentTemperature())) + ""
                );
            }

            // Wind speed text follows the saved wind unit, and the bearing is shown as direction
            // text.
            updateWindSpeed();
            windText.setText(WeatherUtils.getWindDirectionText(currently.getWindBearing(), getContext()));

            // Millimetres are the default. The stored intensity is converted from inches for the
            // mm setting and shown as is for inches.
            if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                    equals(Precipitation.mm.toString())) {
                precipitationText.setText(
                        precipIntensityFormat.format(WeatherUtils.convertInchToMm(currently.getPrecipIntensity()))
                                + " " + getContext().getString(R.string.unit_mm)
                );

            } else {
                precipitationText.setText(
                        precipIntensityFormat.format(currently.getPrecipIntensity()) + " "
                                + getContext().getString(R.string.unit_in)
                );
            }


            // Reads the pressure setting up to three times. mmHg and inHg are converted and
            // rounded to whole numbers. hPa and mbar both show the stored value rounded, only with
            // different labels, and any other saved value falls into the mbar branch.
            if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.mmHg.toString())) {
                pressureText.setText(
                        Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))
                                + " " + getContext().getString(R.string.unit_mmHg)
                );

            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                    .equals(Pressure.inHg.toString())) {
                pressureText.setText(
                        Math.round(WeatherUtils.convertToInHg(currently.getPressure()))
                                + " " + getContext().getString(R.string.unit_inHg)
                );

            } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).
                    equals(Pressure.hPa.toString())) {
                pressureText.setText(
                        Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa)
                );
            } else {
                pressureText.setText(
                        Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_mbar)
                );
            }

            // The lists are rebuilt only after utcOffset, timezone and the data lists are all set,
            // because their adapters copy those values.
            setupHourlyList();

            setupDailyList();

            precipTypeIcon.setImageResource(currentResIcon);

            mainActivity.setBackground(WeatherIconUtils
                    .getBackgroundResource(currently.getIcon()), isBackgroundImageHidden());

            // The listener of the previous update is replaced, not added to.
            weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener = () -> {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            });

            // Posted so that the check runs after the new summary has been laid out. The "detail"
            // link shows only when the summary is cut off.
            summaryText.post(() -> {
                if (WeatherUtils.isSummaryEllipsized(summaryText)) {
                    detailCurrentlyLayout.setVisibility(View.VISIBLE);
                } else {
                    detailCurrentlyLayout.setVisibility(View.GONE);
                }
            });

            // Runs last, after the hourly adapter has been replaced above.
            scrollHourlyToEnd();
        }

    }

    /**
     * The Handler is created on the calling thread's looper, the main thread when called from
     * updateUI. The post lets the new adapter attach before scrolling. The scroll happens only
     * when WeatherUtils.shouldScrollHourly allows it. An empty adapter would target position -1,
     * and any error is logged.
     */
    private void scrollHourlyToEnd() {

        Handler handler = new Handler();
        handler.post(() -> {
            if (WeatherUtils.shouldScrollHourly(getContext())) {
                try {
                    hourRecycler.scrollToPosition(hourRecycler.getAdapter().getItemCount() - 1);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        });
    }

    /**
     * Formats wind speed in the saved unit, defaulting to km/h, and reads the setting again for
     * each branch. Ms, Knot and Fts are converted and rounded. Any other value shows the stored
     * speed rounded without conversion, with the mile label. The text is written to
     * rainProbabilityText.
     */
    private void updateWindSpeed() {

        if (currently == null) {

            return;

        }


        StringBuilder windDetail = new StringBuilder();

        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {

            windDetail.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(currently.getWindSpeed()))));
            windDetail.append(" ").append(getContext().getString(R.string.distance_km));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Ms.toString())) {

            windDetail.append(String.valueOf(Math.round(WeatherUtils.convertToMs(currently.getWindSpeed()))));
            windDetail.append(" ").append(getContext().getString(R.string.distance_ms));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Knot.toString())) {

            windDetail.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(currently.getWindSpeed()))));
            windDetail.append(" ").append(getContext().getString(R.string.distance_knot));

        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                .equals(WindSpeed.Fts.toString())) {

            windDetail.append(String.valueOf(Math.round(WeatherUtils.convertToFts(currently.getWindSpeed()))));
            windDetail.append(" ").append(getContext().getString(R.string.distance_fts));

        } else {

            windDetail.append(String.valueOf(Math.round(currently.getWindSpeed())));
            windDetail.append(" ").append(getContext().getString(R.string.distance_mi));
        }
        rainProbabilityText.setText(windDetail.toString());
    }

    @Override
    public void refreshTemperatureViews() {

        super.refreshTemperatureViews();

        if (isFahrenheit()) {

            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");

        } else {

            dewPointText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getDewPoint())) + "");
            apparentTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getApparentTemperature())) + "");
            minTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
            boolean flag = (Math.round(
                    WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) < 10L
            ) & (Math.round(
                    WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) > 0L);
            if (flag) {

                temperatureText.setText(
                        Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) + ""
                );

            } else {

                temperatureText.setText(
                        Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) + ""
                );
            }


        }

        setupHourlyList();

        setupDailyList();

    }

    @Override
    public void refreshPrecipitationText() {

        super.refreshPrecipitationText();

        DecimalFormat precipIntensityFormat = new DecimalFormat("#0.######");

        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).
                equals(Precipitation.mm.toString())) {

            precipitationText.setText(
                    precipIntensityFormat.format(WeatherUtils.convertInchToMm(currently.getPrecipIntensity()))
                            + " " + getContext().getString(R.string.unit_mm)
            );

        } else {

            precipitationText.setText(
                    precipIntensityFormat.format(currently.getPrecipIntensity()) + " "
                            + getContext().getString(R.string.unit_in)
            );

        }


    }

    @Override
    public void refreshPressureText() {

        super.refreshPressureText();

        if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.mmHg.toString())) {

            pressureText.setText(
                    Math.round(WeatherUtils.convertToMmHg(currently.getPressure()))
                            + " " + getContext().getString(R.string.unit_mmHg)
            );

        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString())
                .equals(Pressure.inHg.toString())) {

            pressureText.setText(
                    Math.round(WeatherUtils.convertToInHg(currently.getPressure()))
                            + " " + getContext().getString(R.string.unit_inHg)
            );

        } else if (SharedPreference.getString(getContext(), "PRESSURE_UNIT", Pressure.mbar.toString()).
                equals(Pressure.hPa.toString())) {

            pressureText.setText(
                    Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_hPa)
            );

        } else {


            pressureText.setText(
                    Math.round(currently.getPressure()) + " " + getContext().getString(R.string.unit_mbar)
            );

        }


    }

    @Override
    public void refreshBackground() {

        super.refreshBackground();

        if (currently != null) {
            mainActivity.setBackground(WeatherIconUtils
                    .getBackgroundResource(currently.getIcon()), isBackgroundImageHidden());
        } else {
            mainActivity.setBackground(R.drawable.bg1, isBackgroundImageHidden());
        }

    }

    @Override
    public void refreshWind() {

        super.refreshWind();
        updateWindSpeed();

    }

    @Override
    public void refreshSunTimes() {

        super.refreshSunTimes();

        if (timezone != null) {

            if (!is12HourFormat()) {

                sunriseText.setText(DateFormatter.formatTime(
                        weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        utcOffset, "HH:mm"));

                sunsetText.setText(DateFormatter.formatTime(
                        weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        utcOffset, "HH:mm"));

            } else {

                sunriseText.setText(DateFormatter.formatTime(
                        weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L,
                        utcOffset, "hh:mm a"));

                sunsetText.setText(DateFormatter.formatTime(
                        weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L,
                        utcOffset, "hh:mm a"));

            }


            updateTimeText();
            setupHourlyList();
        }


    }

    @Override
    public void refreshDate() {

        super.refreshDate();
        dateText.setText(DateFormatter.formatDate(getContext(), utcOffset));

    }


    @Override
    public void onNetworkError(com.android.volley.VolleyError error) {
        super.onNetworkError(error);
        mainActivity.setBackground(R.drawable.bg1, isBackgroundImageHidden());
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(RequestType type, int error, String message) {

        WeatherUtils.hideLoading();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (type.equals(RequestType.WEATHER_REQUEST)) {

            weatherLoader.setWeatherLoading(false);
            mainActivity.setAdsVisible(true);
            // -101 keeps the current background
            if (error != -101) {
                mainActivity.setBackground(R.drawable.bg1, isBackgroundImageHidden());
            }
            swipeRefresh.setRefreshing(false);

            if (!message.isEmpty()) {
                showToast(message);
            }

        }

        super.onError(type, error, message);
    }

    /**
     * Each "more" link opens only after its data has loaded. The drawer is locked closed while
     * the pushed list is shown. One detail dialog is created lazily and reused.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreDay:
                if (dailyData.size() != 0) {
                    mainActivity.dailyListFragment = new DailyListFragment();
                    Bundle bundle = new Bundle();

                    // The list screen receives the shown daily data together with the time zone,
                    // offset and address name, so it formats times the same way as this page.
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", utcOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyListFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyListFragment, true);
                }

                break;
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyListFragment = new HourlyListFragment();
                    Bundle bundle = new Bundle();
                    // Passes hourlyData as shown here, which holds at most 24 hours after
                    // updateUI.
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", utcOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyListFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyListFragment, true);
                }

                break;
            case R.id.tv_detail_currently:

                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }
                // Before the first update, the dialog receives the empty placeholder objects for
                // currently and today.
                detailDialog.showCurrentlyDialog(getContext(), currently, utcOffset, today);
                break;
            case R.id.tv_detail_weather_detail:

                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, utcOffset);
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onAction(View v, boolean hasFocus) {

    }

    @Override
    public void onItemClick(View v, int position, boolean status) {

        switch (v.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String name = address.getFormatted_address();
                        double longitude = address.getGeometry().getLocation().getLng();
                        double latitude = address.getGeometry().getLocation().getLat();

                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyForecastFragment = HourlyForecastFragment.newInstance(
                                name,
                                timezone,
                                latitude,
                                longitude,
                                time);
                        if (address.isCurrentAddress) {
                            mainActivity.hourlyForecastFragment.setUseCurrentAddress(true);
                        }
                        mainActivity.hourlyForecastFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyForecastFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }

    }

    @Override
    public void onItemTouched(View v, int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateTimeText() {

        try {

            if (!is12HourFormat()) {
                hourText.setText(DateFormatter.formatTimeWithOffset(utcOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatTimeWithOffset(utcOffset, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatTimeWithOffset(utcOffset, "a"));
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }
}
