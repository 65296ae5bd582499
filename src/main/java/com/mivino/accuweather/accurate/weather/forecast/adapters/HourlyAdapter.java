/*
 * Feeds a RecyclerView with one row per entry of a list of hourly forecasts, in the list's order.
 * onCreateViewHolder inflates item_hourly and wraps it in a HourlyViewHolder that caches the row's
 * child views. onBindViewHolder then fills those views from the DataHour at that position: a
 * weather icon, the chance of precipitation with a rain or snow icon, and the time in 24-hour or
 * 12-hour form. The hour list, time zone offset and clock flag are set at construction and read on
 * every bind. Clicks and touches on a row go to the two listeners passed in.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.AddressListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ClickListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ArrayList<DataHour> hours;
    /**
     * Passed to DateFormatter.formatTime with every hour's time; it defaults to 0, but the
     * constructor always sets it.
     */
    private int timeZoneOffset = 0;

    private AddressListener clickListener;
    private ClickListener touchListener;

    private boolean use12HourClock;
    private boolean useFahrenheit;
    public int selectedPosition = 0;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset,
                         boolean useFahrenheit, boolean use12HourClock, AddressListener clickListener,
                         ClickListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        // The list is kept by reference, so the caller's later changes show up once the adapter is
        // notified.
        this.hours = hours;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourlyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HourlyViewHolder) holder, position);
    }

    public HourlyViewHolder createHourlyViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(v);
    }

    /**
     * position indexes straight into hours, so it must be below getItemCount().
     */
    public void bindViewHolder(HourlyViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        int icon = WeatherUtils.getWeatherIconRes(hour.getIcon());

        // A summary that contains "humid", in any letter case, replaces the WeatherUtils icon with
        // the humidity drawable.
        if (hour.getSummary().toLowerCase().contains("humid")) {
            icon = R.drawable.humidity_min;
        }

        holder.iconImage.setImageResource(icon);

        // The probability is a fraction held as a string, so "0.25" becomes 25 and shows as "25%".
        // A null or non-numeric value throws inside the try, and the catch then hides the whole
        // rain-chance block.
        try {
            int percent = Math.round(Float.parseFloat(hour.getPrecipProbability()) * 100);

            String percentString = percent +  "%";
            holder.rainChanceText.setText(percentString);

            // Only a precipitation type equal to "snow", ignoring case, gets the snow icon; null
            // or any other type gets the rain icon.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The time view's width follows the clock format: 12-hour text such as "03:00 pm" gets
        // 70dp, while "15:00" fits in 50dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        if (!use12HourClock) {
            params.width = UtilsLib.convertDPtoPixel(context, 50);
            // getTime() is in seconds, so it is multiplied by the long 1000L to give the
            // milliseconds that formatTime takes without int overflow.
            holder.timeText.setText(
                    DateFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            params.width = UtilsLib.convertDPtoPixel(context, 70);
            // The 12-hour text is lowercased and stripped of dots, so a marker such as "P.M."
            // comes out as "pm".
            holder.timeText.setText(
                    DateFormatter.formatTime(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a")
                            .toLowerCase().replaceAll("\\.", ""));
        }

        holder.timeText.setLayoutParams(params);
        // A new listener is set on every bind. It reports the row view with false and does nothing
        // when no click listener was given.
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onAction(v, false);
            }
        });

        // position is captured when the row is bound. Returning false leaves the event unconsumed,
        // so the click listener above still fires after touchListener has been told.
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchListener.onItemTouched(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the row's child views, looked up once in the constructor so that binding does not
     * search the layout again.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView iconImage;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;
        private LinearLayout hourLayout;

        public HourlyViewHolder(View convertView) {
            super(convertView);
            timeText = (TextView) convertView.findViewById(R.id.tvHourItem);
            iconImage = (ImageView) convertView.findViewById(R.id.ivIconHourly);
            rainChanceText =
                    (TextView) convertView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon =
                    (ImageView) convertView.findViewById(R.id.ivIconRainChance);
            hourLayout = (LinearLayout) convertView.findViewById(R.id.ll_hour);
            rainChanceLayout = (LinearLayout) convertView.findViewById(R.id.llRainChance);
        }
    }
}
