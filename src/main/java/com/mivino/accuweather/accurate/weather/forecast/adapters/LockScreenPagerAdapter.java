/*
 * Builds the two pages of a lock-screen ViewPager from one WeatherEntity: a banner page with a
 * clock, current conditions, an hourly strip, an unlock bar and a settings dialog, and a details
 * page with current readings, sunrise and sunset, and hourly and daily lists. The constructor
 * registers a minute-tick receiver and joins three shared fragment-state objects, and it turns the
 * entity's hour offset into a millisecond offset used by the formatting on both pages.
 * instantiateItem inflates and binds each page, and refreshPages binds the pages already in the
 * pager again when new weather arrives. The banner bind stores its clock labels in fields, which
 * updateTime rewrites on every tick. The owner must call unregisterTimeReceiver to drop the
 * receiver, while destroyItem leaves the state objects.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mivino.accuweather.accurate.weather.forecast.FeatureFlags;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.service.ServiceLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.FeatureChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.NotificationHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.loading.LoadingView;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.data.DataView;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.screen.ScreenStateListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.customview.UnlockBar;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.AddressListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ClickListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.indicator.LockScreenCallback;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

/// pager adapter for the lock screen: page 0 is the banner, page 1 the weather details
public class LockScreenPagerAdapter extends PagerAdapter implements ClickListener, LoadingView, DataView, ScreenStateListener {
    
    /**
     * Receives clicks from the share, rate, settings and camera buttons with true as the second
     * argument, and from the settings dialog's Done with false; the listener tells the buttons
     * apart by the view it is given.
     */
    private AddressListener actionListener;
    private UnlockListener unlockListener;
    /**
     * Told when the bar unlocks, when the unlock bar or the details hour list is touched, and when
     * the lock screen is switched off in the settings dialog.
     */
    private LockScreenCallback lockScreenCallback;
    /**
     * Shown as the place name on the details page and as the address on the banner.
     */
    private String title;
    /**
     * Point at the labels of the banner bound most recently; updateTime does nothing while either
     * is still null, that is before any banner is bound.
     */
    private TextView timeView;
    private TextView ampmView;
    /**
     * Used to walk the pages already built in refreshPages and to stop touch interception in
     * onItemTouched.
     */
    private ViewPager pager;
    private Context context;
    private FeatureChecker permissionChecker;
    /**
     * Shifts the sunrise and sunset times and is passed to both hourly adapters; it stays 0 when
     * there is no entity or its offset is malformed.
     */
    private int utcOffsetMillis = 0;
    private WeatherEntity weatherEntity;

    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String name, AddressListener registerActions, UnlockListener unlock, LockScreenCallback callback, FeatureChecker permissionChecker, ViewPager pager) {
        
        this.context = context;
        weatherEntity = weather;
        actionListener = registerActions;
        unlockListener = unlock;
        lockScreenCallback = callback;
        title = name;
        // Joins the three shared fragment-state objects; destroyItem leaves them again, and only
        // this constructor joins them.
        WeatherConstants.hourFragmentState.register(this);
        WeatherConstants.weekFragmentState.register(this);
        WeatherConstants.dayFragmentState.register(this);
        this.permissionChecker = permissionChecker;
        this.pager = pager;
        
        // ACTION_TIME_TICK fires once a minute and only reaches receivers registered in code, so
        // the clock depends on this call. The registration lasts until unregisterTimeReceiver
        // runs.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        
        if (FeatureFlags.DEBUG_ENABLED) {
            // nothing to do
        }
        
        if (weather != null) {
            try {
                // Worked example: an offset of "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms and
                // "-3" gives -10,800,000 ms. An offset of a whole day or less fits easily in an
                // int. A malformed string is caught below and leaves the offset at 0.
                float offSet = Float.parseFloat(weather.getOffset());
                
                // offset is given in hours
                this.utcOffsetMillis = (int) (offSet * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            
            }
        }
        
    }

    /**
     * Should be called once the lock screen is done with this adapter. Unregistering a receiver
     * that is not registered throws IllegalArgumentException, which is caught here, so a second
     * call only prints a stack trace.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows newly fetched weather: the pages already built are bound again with it.
     */
    public void refreshPages(WeatherEntity weather) {
        // The new entity is stored before the loop, because both bind methods read the field
        // rather than taking the weather as an argument.
        weatherEntity = weather;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The banner is recognised by containing the unlock bar id, and any other child is
            // treated as the details page. Each bind gets a fresh holder, so a banner bound here
            // also takes over timeView and ampmView, and its settings dialog is built anew on the
            // next click.
            if (page.findViewById(R.id.iv_unlock) != null) {
                bindBannerView(page, new ViewHolder());
            } else {
                bindDetailsView(page, new ViewHolder());
            }
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages: position 0 is the banner and position 1 the details.
        return 2;
    }
    
    /**
     * These lifecycle callbacks have no work to do for this adapter.
     */
    @Override
    public void onResume() {
        
    }
    
    @Override
    public void onPause() {
        
    }
    
    @Override
    public void onStart() {
        
    }
    
    @Override
    public void onStop() {
        
    }
    
    @Override
    public void onItemTouched(View view, int direction) {
        // Stops the pager and its parents from intercepting the rest of the current gesture, so a
        // drag that begins on a list item scrolls the list instead of turning the page. The flag
        // clears itself on the next down event.
        pager.requestDisallowInterceptTouchEvent(true);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A bare view is returned only for a position other than 0 or 1, which getCount never asks
        // for.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        switch (position) {
            case 0:
            view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
            assert view != null;
            // The page is added at the index matching its position before it is bound.
            container.addView(view, 0);
            bindBannerView(view, new ViewHolder());
            break;
            case 1:
            view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
            assert view != null;
            container.addView(view, 1);
            bindDetailsView(view, new ViewHolder());
            break;
        }
        
        return view;
    }

    /// views of one page, plus the settings dialog opened from the banner
    private class ViewHolder {
        LinearLayout topAdLayout;
        LinearLayout bottomAdLayout;
        TextView nameLabel;
        TextView hourLabel;
        TextView ampmLabel;
        TextView dateLabel;
        TextView temperatureUnitLabel;
        RecyclerView hourList;
        RecyclerView dayList;
        TextView temperatureLabel;
        TextView maxTemperatureLabel;
        TextView minTemperatureLabel;
        TextView windSpeedLabel;
        TextView addressLabel;
        TextView summaryLabel;
        ImageView thumbnailIcon;
        ImageView shareButton;
        ImageView rateButton;
        ImageView cameraButton;
        RecyclerView weatherHourList;
        TextView temperatureDetails;
        ImageView precipTypeIcon;
        TextView temperatureUnitDetails;
        TextView maxTemperatureDetails;
        TextView minTemperatureDetails;
        TextView windSpeedDetails;
        TextView windDetails;
        TextView summaryDetails;
        TextView humidityLabel;
        TextView precipitationLabel;
        TextView feelsLikeLabel;
        TextView sunriseLabel;
        TextView dewPointLabel;
        TextView cloudCoverLabel;
        TextView pressureLabel;
        TextView sunsetLabel;
        TextView chanceOfRainLabel;
        TextView uvIndexLabel;
        ImageView weatherIcon;

        UnlockBar unlockBar;
        ImageView settingsButton;
        /**
         * Built on the first settings click and reused for later clicks on the same bound banner.
         */
        private Dialog settingsDialog;
        TextView moonPhaseLabel;
        ImageView moonPhaseIcon;
    }

    /**
     * Does nothing without an entity. Otherwise it needs the current conditions, the hourly data
     * and at least one daily entry, because it reads index 0 directly. The unit and clock
     * preferences are read on each bind, so a change shows once the page is bound again.
     */
    private void bindDetailsView(View view, final ViewHolder holder) {
        if (weatherEntity != null) {
            // The icon comes from the icon code, but any summary containing "Humid", such as
            // "Humid and Partly Cloudy", replaces it with the humidity drawable.
            int imageId = WeatherUtils.getWeatherIconRes(weatherEntity.getCurrently().getIcon());
            if (weatherEntity.getCurrently().getSummary().contains("Humid")) {
                imageId = R.drawable.humidity;
            }

            // The flag is stored as a string, and Boolean.parseBoolean returns true only for
            // "true" in any case, so a missing or other value means Celsius.
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            // use12HourClock holds the KEY_FORMAT_TIME_12H flag. When it is true, sunrise and sunset use
            // "hh:mm a", the same split updateTime uses.
            boolean use12HourClock = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.topAdLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            holder.bottomAdLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);

            holder.temperatureDetails = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            holder.temperatureUnitDetails = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            holder.maxTemperatureDetails = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            holder.minTemperatureDetails = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            holder.windDetails = (TextView) view.findViewById(R.id.tv_wind_details);
            holder.windSpeedDetails = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            holder.summaryDetails = (TextView) view.findViewById(R.id.tv_summary_details);
            holder.precipTypeIcon = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            holder.dayList = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            holder.hourList = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);
            holder.nameLabel = (TextView) view.findViewById(R.id.tv_name_lock);
            holder.humidityLabel = (TextView) view.findViewById(R.id.tvHumidity);
            holder.precipitationLabel = (TextView) view.findViewById(R.id.tvPrecipitation);
            holder.feelsLikeLabel = (TextView) view.findViewById(R.id.tvWillHome);
            holder.sunriseLabel = (TextView) view.findViewById(R.id.tvSunrise);
            holder.dewPointLabel = (TextView) view.findViewById(R.id.tvDewPoint);
            holder.cloudCoverLabel = (TextView) view.findViewById(R.id.tvCloudCover);
            holder.pressureLabel = (TextView) view.findViewById(R.id.tvPressure);
            holder.sunsetLabel = (TextView) view.findViewById(R.id.tvSunset);
            holder.chanceOfRainLabel = (TextView) view.findViewById(R.id.tv_chance_of_rain);
            holder.uvIndexLabel = (TextView) view.findViewById(R.id.tv_uv_index);
            holder.moonPhaseLabel = (TextView) view.findViewById(R.id.tv_moon_phases);
            holder.moonPhaseIcon = (ImageView) view.findViewById(R.id.iv_moon_phases);
            holder.weatherIcon = (ImageView) view.findViewById(R.id.ivWeatherHome);
            holder.shareButton = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            holder.rateButton = (ImageView) view.findViewById(R.id.iv_rate_details_lock);

            final Currently current = weatherEntity.getCurrently();
            ArrayList<DataDay> forecastData = weatherEntity.getDaily().getData();
            ArrayList<DataHour> hourlyData = weatherEntity.getHourly().getData();
            // Today is the first daily entry; an empty daily list makes get(0) throw here.
            DataDay today = weatherEntity.getDaily().getData().get(0);
            String timezone = weatherEntity.getTimezone();

            holder.nameLabel.setText(title);
            // Selecting the label lets a long name scroll when the layout uses marquee
            // ellipsizing.
            holder.nameLabel.setSelected(true);

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                }
            });

            holder.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                }
            });

            // mapping the views, setting the data
            holder.cloudCoverLabel.setText(String.valueOf(Math.round(current.getCloudCover() * 100)) + " %");
            holder.precipTypeIcon.setImageResource(imageId);
            holder.weatherIcon.setImageResource(imageId);
            // Like the cloud cover above, humidity is scaled by 100 and rounded, so 0.634 is shown
            // as "63 %".
            holder.humidityLabel.setText(String.valueOf(Math.round(current.getHumidity() * 100)) + " %");
            // Pressure is rounded to a whole number before the millibar unit is appended.
            holder.pressureLabel.setText(String.valueOf(Math.round(current.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            holder.dewPointLabel.setText(String.valueOf(Math.round(current.getDewPoint())));
            holder.summaryDetails.setText(WeatherUtils.getLocalizedSummary(current.getSummary(), context));
            holder.windDetails.setText(WeatherUtils.getWindDirectionText(current.getWindBearing(), context));
            holder.uvIndexLabel.setText(WeatherUtils.getUvDescription(context, current.getUvIndex()));
            // The moon phase arrives as a string and is parsed as a double for both the name and
            // the icon; a non-numeric value throws out of this method, since nothing here catches
            // it.
            holder.moonPhaseLabel.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            holder.moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // Builds the chance-of-rain text: a type label in brackets when there is one, then the
            // probability as a percent. With a type and "0.35" the text is "(type) 35%". With no
            // type the leading space is trimmed, giving "35%". A null probability counts as 0, an
            // unparseable one appends " 0", and the int cast truncates, so 0.356 gives 35.
            StringBuilder sb = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, current.getPrecipType())) {
                sb.append("(").append(WeatherUtils.getPrecipTypeLabel(context, current.getPrecipType())).append(")");
            }

            try {
                sb.append(" ").append((int) (Float.parseFloat(current.getPrecipProbability() == null ? "0" : current.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }

            sb.append("%");

            holder.chanceOfRainLabel.setText(sb.toString().trim());
            
            if (!use12HourClock) {
                // The seconds value is multiplied by 1000L, so the product is a long and cannot
                // overflow an int, before the location offset is applied.
                holder.sunriseLabel.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "HH:mm"));
                holder.sunsetLabel.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis, "HH:mm"));
            } else {
                holder.sunriseLabel.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, utcOffsetMillis, "hh:mm a"));
                holder.sunsetLabel.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, utcOffsetMillis, "hh:mm a"));
            }
            
            // At least one integer digit and up to six decimals with no trailing zeros: 0.25
            // prints "0.25", 3.0 prints "3" and 0.1234567 prints "0.123457".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            holder.windSpeedDetails.setText(WeatherUtils.formatWindSpeed(context, current.getWindSpeed()));
            
            // The unit preference defaults to millimetres. The source intensity is converted from
            // inches for millimetres and shown unchanged under the inch unit.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                holder.precipitationLabel.setText(decimalFormat.format(WeatherUtils.convertInchToMm(current.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm));
            } else {
                holder.precipitationLabel.setText(decimalFormat.format(current.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Source temperatures are in Fahrenheit and go through convertFahrenheitToCelsius only when the
            // Fahrenheit flag is off.
            if (fahrenheit) {
                holder.feelsLikeLabel.setText(Long.toString(Math.round(current.getApparentTemperature())));
                holder.temperatureUnitDetails.setText("f");
                holder.temperatureDetails.setText(Long.toString(Math.round(current.getTemperature())));
                holder.minTemperatureDetails.setText(Long.toString(Math.round(today.getTemperatureMin())));
                holder.maxTemperatureDetails.setText(Long.toString(Math.round(today.getTemperatureMax())));
            } else {
                holder.feelsLikeLabel.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getApparentTemperature()))));
                holder.temperatureUnitDetails.setText("c");
                if (Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature())) < 10 & Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature())) > 0) {
                    holder.temperatureDetails.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature()))));
                } else {
                    holder.temperatureDetails.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature()))));
                }
                holder.minTemperatureDetails.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMin()))));
                holder.maxTemperatureDetails.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMax()))));
            }

            // The hourly adapter gets the location offset, both display preferences and this
            // adapter as its last argument.
            HourlyForecastAdapter hourlyAdapter = new HourlyForecastAdapter(context, hourlyData, utcOffsetMillis, fahrenheit, use12HourClock, null, this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.hourList.setLayoutManager(horizontalLayoutManager);
            holder.hourList.setItemAnimator(new DefaultItemAnimator());
            holder.hourList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();


            // The daily list is given the timezone name rather than the millisecond offset.
            DayTemperatureAdapter forecastAdapter = new DayTemperatureAdapter(context, forecastData, timezone, fahrenheit, null, null);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.dayList.setLayoutManager(verticalLayoutManager);
            holder.dayList.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the daily list moves with the page's scrolling parent
            // instead of scrolling by itself. The minimum height is in pixels and is set only on
            // API 23 and above.
            holder.dayList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.dayList.setMinimumHeight(600);
            }
            holder.dayList.setAdapter(forecastAdapter);
            forecastAdapter.notifyDataSetChanged();

            // Reports the touch to the lock screen, then hands the event to the list and
            // returns its result, so horizontal scrolling still works.
            holder.hourList.setOnTouchListener((View v, MotionEvent event) -> {
                if (lockScreenCallback != null) {
                    lockScreenCallback.onListTouched();
                }
                return holder.hourList.onTouchEvent(event);
            });
        }
    }

    /**
     * Looks up and wires the banner's views, then fills them from the entity when there is one.
     * The whole body runs inside one try, so any exception stops binding at that point and is
     * dropped, leaving the rest of the page unfilled.
     */
    private void bindBannerView(View view, final ViewHolder holder) {
        try {
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean use12HourClock = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            holder.summaryLabel = (TextView) view.findViewById(R.id.tv_summary_lock);
            
            holder.temperatureUnitLabel = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
            holder.hourLabel = (TextView) view.findViewById(R.id.tv_time_hour_lock);
            holder.ampmLabel = (TextView) view.findViewById(R.id.tv_type_time_lock_home);
            holder.dateLabel = (TextView) view.findViewById(R.id.tv_time_day_lock);
            holder.temperatureLabel = (TextView) view.findViewById(R.id.tv_temperature_lock);
            holder.maxTemperatureLabel = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
            holder.minTemperatureLabel = (TextView) view.findViewById(R.id.tv_temperature_min_lock);
            holder.windSpeedLabel = (TextView) view.findViewById(R.id.tv_wind_speed);
            holder.thumbnailIcon = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
            holder.weatherHourList = (RecyclerView) view.findViewById(R.id.rv_hour_weather);
            holder.settingsButton = (ImageView) view.findViewById(R.id.iv_setting_lock);
            
            holder.cameraButton = (ImageView) view.findViewById(R.id.iv_camera_lock);
            holder.addressLabel = (TextView) view.findViewById(R.id.tv_address_lock);
            holder.unlockBar = (UnlockBar) view.findViewById(R.id.iv_unlock);

            // Hands this banner's clock labels to updateTime and the minute receiver; a later
            // banner bind replaces them.
            timeView = holder.hourLabel;
            ampmView = holder.ampmLabel;

            // The bar is reset on every bind, before its listeners are attached.
            holder.unlockBar.reset();
            holder.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    // Unlocking is forwarded only when a callback was supplied.
                    if (lockScreenCallback != null) {
                        lockScreenCallback.onUnlocked();
                    }
                }
            });

            holder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    lockScreenCallback.onUnlockBarTouched();
                    // Returning false lets UnlockBar handle the touch itself after the lock screen
                    // is told.
                    return false;
                }
            });

            holder.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                    // The listener is told about the click first, and then the dialog belonging to
                    // this holder opens.
                    showSettingsDialog(holder, view);
                }
            });

            holder.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onAction(view, true);
                }
            });

            if (weatherEntity != null) {
                final Currently current = weatherEntity.getCurrently();
                final DataDay today = weatherEntity.getDaily().getData().get(0);
                int imageId = WeatherUtils.getWeatherIconRes(current.getIcon());
                if (current.getSummary().contains("Humid")) {
                    imageId = R.drawable.humidity;
                }
                
                holder.unlockBar.setContentDescription("Gif");
                holder.addressLabel.setText(title);

                // The date comes from the current time at bind time; the minute tick refreshes
                // only the time and AM/PM labels, not the date.
                holder.dateLabel.setText(WeatherUtils.formatDate(context, System.currentTimeMillis()));

                holder.summaryLabel.setText(WeatherUtils.getLocalizedSummary(current.getSummary(), context));

                holder.thumbnailIcon.setImageResource(imageId);

                // Fills the clock at once now that timeView and ampmView point at this page;
                // otherwise it would stay blank until the next minute tick.
                updateTime();
                
                holder.windSpeedLabel.setText(WeatherUtils.formatWindSpeed(context, current.getWindSpeed()));
                
                // Temperatures follow the same rule as the details page: shown as stored when the
                // Fahrenheit flag is on, converted to Celsius otherwise.
                if (fahrenheit) {
                    holder.temperatureLabel.setText(Long.toString(Math.round(current.getTemperature())));
                    holder.minTemperatureLabel.setText(String.valueOf(Math.round((today.getTemperatureMin()))));
                    holder.maxTemperatureLabel.setText(String.valueOf(Math.round((today.getTemperatureMax()))));
                    holder.temperatureUnitLabel.setText("f");
                } else {
                    holder.temperatureUnitLabel.setText("c");
                    if (Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature())) < 10 & Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature())) > 0) {
                        holder.temperatureLabel.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature()))));
                    } else {
                        holder.temperatureLabel.setText(Long.toString(Math.round(WeatherUtils.convertFahrenheitToCelsius(current.getTemperature()))));
                    }
                    holder.minTemperatureLabel.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMin()))));
                    holder.maxTemperatureLabel.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(today.getTemperatureMax()))));
                }

                ArrayList<DataHour> hourlyData = weatherEntity.getHourly().getData();

                // The banner's hourly strip uses the same data and settings as the details page's
                // hour list, but it has no touch listener.
                HourlyForecastAdapter hourlyAdapter = new HourlyForecastAdapter(context, hourlyData, utcOffsetMillis, fahrenheit, use12HourClock, null, this);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.weatherHourList.setLayoutManager(horizontalLayoutManager);
                holder.weatherHourList.setItemAnimator(new DefaultItemAnimator());
                holder.weatherHourList.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the dialog once per holder and then refreshes its toggles from the preferences on
     * every opening, so changes left in a dismissed dialog are thrown away. A Service context has
     * no activity window, hence the system-alert window type. requestFeature runs before
     * setContentView because window features must be requested before content is added.
     */
    private void showSettingsDialog(final ViewHolder holder, View v) {
        if (holder.settingsDialog == null) {
            holder.settingsDialog = new Dialog(context);
            // The transparent background lets only the inflated layout's own shape show.
            holder.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.dialog_rename, null);
            holder.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            holder.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            holder.settingsDialog.setContentView(dialogLayout);
            holder.settingsDialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, dialogLayout, 90, -1);
        }
        
        final ToggleButton btnLock = (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton btnNotification = (ToggleButton) holder.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        final TextView tvDone = (TextView) holder.settingsDialog.findViewById(R.id.tvDoneLock);
        
        // The notification setting is stored as the string "true" or "false", while the
        // lock-screen setting is stored as a boolean.
        btnNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        btnLock.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        
        // The notification toggle can be changed only while notifications are enabled; otherwise
        // it just shows the saved state.
        if (permissionChecker.isNotificationEnabled()) {
            btnNotification.setClickable(true);
        } else {
            btnNotification.setClickable(false);
        }
        
        // Done is the only path that applies changes, since a back-press cancel applies nothing.
        // The listener is set again on each opening, but it always refers to the same toggle
        // views. The notification choice is saved and scheduled only when notifications are
        // enabled, and a toast is shown otherwise. Turning the lock off saves false, stops the
        // lock service and reports an unlock, while leaving it on saves nothing. The broadcast is
        // sent in every case.
        tvDone.setOnClickListener(view -> {
            actionListener.onAction(view, false);
            holder.settingsDialog.dismiss();
            if (permissionChecker.isNotificationEnabled()) {
                if (btnNotification.isChecked()) {
                    NotificationHelper.startDailyNotification(context);
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
                } else {
                    NotificationHelper.cancelDailyNotification(context);
                    PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
                }
            } else {
                Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
            
            if (!btnLock.isChecked()) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                stopLockService();
                lockScreenCallback.onUnlocked();
            }
            sendUnlockBroadcast();
        });
        holder.settingsDialog.show();
    }
    
    /**
     * Stops the lock-screen service with an explicit intent naming its class.
     */
    private void stopLockService() {
        Intent intentService = new Intent(context, ServiceLockScreen.class);
        context.stopService(intentService);
    }

    /**
     * Sends the app's own unlock action, after each Done press.
     */
    private void sendUnlockBroadcast() {
        Intent intent = new Intent("com.mivino.accuweather.accurate.weather.forecast.unlock");
        context.sendBroadcast(intent);
    }
    
    public interface UnlockListener {
    }
    
    /**
     * Runs for each page, so the adapter leaves the three state objects when either page is
     * destroyed, and instantiateItem does not join them again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
        WeatherConstants.hourFragmentState.unregister(this);
        WeatherConstants.weekFragmentState.unregister(this);
        WeatherConstants.dayFragmentState.unregister(this);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the page view itself, so identity comparison is enough.
        return view == ((View)object);
    }

    /// refreshes the clock on every minute tick
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    
    /**
     * Uses the device clock, not the location offset, and reads the 12-hour preference on every
     * call, so a change shows by the next minute. With the 24-hour clock 14:05 shows as "14:05"
     * and the AM/PM label is cleared; with the 12-hour clock it shows as "02:05" and the AM/PM
     * text comes from the default locale. Exceptions are logged and leave the labels as they were.
     */
    @Override
    public void updateTime() {
        if (timeView != null && ampmView != null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    timeView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmView.setText("");
                } else {
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String ampm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeView.setText(hour);
                    ampmView.setText(ampm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
