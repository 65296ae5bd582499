/*
 * Binds DataHour entries to item_hour_view cells showing the time, a summary icon, the temperature
 * and a precipitation percentage with a type icon. The time text is formatted from each entry's
 * timestamp with an integer time-zone offset, in either 24-hour or 12-hour form. The temperature
 * unit, the clock form and the offset are all set once in the constructor. No tap handlers are
 * attached during binding.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.AddressListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ClickListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourViewHolder> {

    protected Context context;
    private ArrayList<DataHour> hours;
    private AddressListener detailListener;
    private ClickListener clickListener;
    private boolean useFahrenheit;
    private boolean use12HourFormat;
    /**
     * The default 0 is always replaced by the constructor argument.
     */
    private int timeZoneOffset = 0;

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HourViewHolder holder, final int position) {
        final DataHour hourlyItem = hours.get(position);
        // The icon is picked from the summary text and the icon code together.
        int resId = WeatherUtils.getWeatherIconResource(hourlyItem.getSummary(), hourlyItem.getIcon());
        holder.summaryIcon.setImageResource(resId);
        if (useFahrenheit) {
            // With useFahrenheit the temperature is shown rounded as stored. Otherwise it is converted
            // first and then rounded.
            holder.temperatureText.setText(String.valueOf(Math.round(hourlyItem.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(hourlyItem.getTemperature()))));
        }
        if (!use12HourFormat) {
            // getTime is in seconds and is scaled to milliseconds. The offset goes straight to
            // DateFormatter.formatTime with "HH:mm", a 24-hour form such as 14:05.
            holder.hourText.setText(DateFormatter.formatTime((hourlyItem.getTime() * 1000L), timeZoneOffset, "HH:mm"));
        } else {
            // "hh:mm a" gives a 12-hour clock with an AM/PM marker, e.g. 02:05 PM for that same
            // moment.
            holder.hourText.setText(DateFormatter.formatTime((hourlyItem.getTime() * 1000L), timeZoneOffset, "hh:mm a"));
        }
        StringBuilder percentageSb = new StringBuilder();
        try {
            // A null probability becomes "0"; empty or non-numeric strings reach the catch and
            // also show "0%", while other exceptions are not caught.
            float precipProbability = Float.parseFloat(hourlyItem.getPrecipProbability() == null ? "0" : hourlyItem.getPrecipProbability());
            // The cast truncates rather than rounds: "0.999" gives 99.9 and shows "99%".
            int percentage = (int) (precipProbability * 100);
            percentageSb.append(percentage);
        } catch (NumberFormatException e) {
            percentageSb.append("0");
        }
        percentageSb.append("%");
        // The type icon is set on every bind, so a recycled cell never keeps a previous hour's
        // icon.
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(hourlyItem.getPrecipType()));
        holder.rainProbabilityText.setText(percentageSb.toString());
    }

    /**
     * The offset comes before two bare boolean flags, so swapping useFahrenheit and
     * use12HourFormat at a call site still compiles and silently changes the display.
     */
    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean useFahrenheit, boolean use12HourFormat, AddressListener detailListener, ClickListener clickListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.useFahrenheit = useFahrenheit;
        this.detailListener = detailListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {

        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {

        public TextView hourText;
        public TextView temperatureText;
        public ImageView summaryIcon;
        public TextView rainProbabilityText;
        public ImageView rainIcon;
        private LinearLayout hourContainer;

        /**
         * Each child is looked up once per holder, so binding only sets values.
         */
        public HourViewHolder(View view) {
            super(view);
            hourText = (TextView) view.findViewById(R.id.tvHourItem);
            temperatureText = (TextView) view.findViewById(R.id.tvTemperature);
            summaryIcon = (ImageView) view.findViewById(R.id.iv_hourly_summary);
            rainProbabilityText = (TextView) view.findViewById(R.id.tv_hourly_rain_probability);
            rainIcon = (ImageView) view.findViewById(R.id.iv_hourly_rain_probability);
            hourContainer = (LinearLayout) view.findViewById(R.id.ll_hour);
        }
    }
}
