/*
 * Binds DataDay entries to item_day rows showing a formatted day label, a summary icon, min and
 * max temperature, and a precipitation percentage with a type icon. The day label comes from
 * WeatherUtils.formatDayDate with the stored timeZone and context. It is underlined and made
 * tappable only when an ItemClickListener was given. Temperatures are read from the DataDay values
 * on each bind, with the unit fixed when the adapter is constructed. The caller's list is held by
 * reference, so its size and contents drive getItemCount and every bind.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.AddressListener;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ItemClickListener;

import java.util.ArrayList;

/**
 * One row per day with min and max temperature, summary icon and precipitation chance. With
 * useFahrenheit, values are shown as stored; otherwise they go through WeatherUtils.convertFahrenheitToCelsius.
 */
public class DayTemperatureAdapter extends RecyclerView.Adapter<DayTemperatureAdapter.DayViewHolder> {

    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private AddressListener detailListener;
    private ItemClickListener clickListener;
    private boolean useFahrenheit;

    @Override
    public DayTemperatureAdapter.DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; attachToRoot false leaves attaching the row to the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DayTemperatureAdapter.DayViewHolder holder, final int position) {
        final DataDay dailyItem = days.get(position);
        String dayOfTheWeek;
        // The raw getTime value is passed without scaling, together with the zone and the
        // adapter's context.
        dayOfTheWeek = WeatherUtils.formatDayDate(dailyItem.getTime(), timeZone, context);
        // The underline marks the label as tappable. Because it is applied through HTML, the
        // formatted text is read as markup, and characters such as < or & in it would be
        // interpreted rather than shown.
        if (clickListener != null) {
            // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; older
            // releases only have the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + dayOfTheWeek + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + dayOfTheWeek + "</u>"));
            }

        } else {
            // Without a listener the label is plain text; since the listener is fixed per adapter,
            // every row is consistently one or the other.
            holder.dayText.setText(dayOfTheWeek);
        }
        // The icon is chosen from both the summary text and the icon code.
        int resId = WeatherUtils.getWeatherIconResource(dailyItem.getSummary(), dailyItem.getIcon());
        holder.summaryIcon.setImageResource(resId);
        // Math.round rounds halves upward, so 21.5 shows as 22 and -0.5 shows as 0. Celsius
        // values are converted first and then rounded, never derived from a rounded Fahrenheit value.
        long maxTemperatureF = Math.round(dailyItem.getTemperatureMax());
        long minTemperatureF = Math.round(dailyItem.getTemperatureMin());
        long maxTemperatureC = Math.round(WeatherUtils.convertFahrenheitToCelsius(dailyItem.getTemperatureMax()));
        long minTemperatureC = Math.round(WeatherUtils.convertFahrenheitToCelsius(dailyItem.getTemperatureMin()));
        // Each unit branch sets both the min and the max text, and both arms of each inner check
        // produce the same digits with no padding, e.g. 7.4 shows "7" and 68.6 shows "69".
        if (useFahrenheit) {
            if (maxTemperatureF < 10 && maxTemperatureF >= 0) {
                holder.minTempText.setText("" + Math.round(dailyItem.getTemperatureMin()));
            } else {
                holder.minTempText.setText(Math.round(dailyItem.getTemperatureMin()) + "");
            }
            if (minTemperatureF < 10 && minTemperatureF >= 0) {
                holder.maxTempText.setText("" + Math.round(dailyItem.getTemperatureMax()));
            } else {
                holder.maxTempText.setText(Math.round(dailyItem.getTemperatureMax()) + "");
            }
        } else {
            // In Celsius mode each value is converted and rounded again for the text, giving the
            // same numbers as maxTemperatureC and minTemperatureC above.
            if (maxTemperatureC < 10 && maxTemperatureC >= 0) {
                holder.maxTempText.setText("" + Math.round(WeatherUtils.convertFahrenheitToCelsius(dailyItem.getTemperatureMax())));
            } else {
                holder.maxTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(dailyItem.getTemperatureMax())) + "");
            }
            if (minTemperatureC < 10 && minTemperatureC >= 0) {
                holder.minTempText.setText("" + Math.round(WeatherUtils.convertFahrenheitToCelsius(dailyItem.getTemperatureMin())));
            } else {
                holder.minTempText.setText(Math.round(WeatherUtils.convertFahrenheitToCelsius(dailyItem.getTemperatureMin())) + "");
            }
        }
        // The type icon is set on every bind, so a recycled row never keeps the previous day's
        // icon.
        holder.rainIcon.setImageResource(WeatherUtils.getPrecipIcon(dailyItem.getPrecipType()));
        StringBuilder percenSb = new StringBuilder();
        try {
            // A null probability is treated as "0"; only NumberFormatException is caught, so an
            // empty or non-numeric string shows "0%".
            float precipProbability = Float.parseFloat(dailyItem.getPrecipProbability() == null ? "0" : dailyItem.getPrecipProbability());
            // The cast truncates instead of rounding, so "0.356" shows "35%" here, while the
            // compact daily row shows "36%".
            int percent = (int) (precipProbability * 100);
            percenSb.append(percent);
        } catch (NumberFormatException e) {
            percenSb.append("0");
        }
        percenSb.append("%");
        holder.rainProbabilityText.setText(percenSb.toString());
        // Only adapters built with a listener attach a tap handler, and it sits on the day label,
        // not on the whole row.
        if (clickListener != null) {
            holder.dayText.setOnClickListener(view -> {
                if (clickListener != null) {
                    // Reports the position captured at bind time, with false as the third
                    // argument.
                    clickListener.onItemClick(view, position, false);
                }
            });
        }

    }

    /**
     * The unit flag, time zone and listeners are fixed for the adapter's life; there are no
     * setters for them.
     */
    public DayTemperatureAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useFahrenheit, AddressListener detailListener, ItemClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useFahrenheit = useFahrenheit;
        this.detailListener = detailListener;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainProbabilityText;
        public ImageView rainIcon;
        public ImageView summaryIcon;
        public RelativeLayout rowLayout;

        public DayViewHolder(View view) {
            super(view);
            dayText = (TextView) view.findViewById(R.id.tvDayItem);
            minTempText = (TextView) view.findViewById(R.id.tvMinTemperature);
            maxTempText = (TextView) view.findViewById(R.id.tvMaxTemperature);
            rainProbabilityText = (TextView) view.findViewById(R.id.tv_rain_probability);
            rainIcon = (ImageView) view.findViewById(R.id.iv_rain_probability);
            summaryIcon = (ImageView) view.findViewById(R.id.ivIconDay);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }
}
