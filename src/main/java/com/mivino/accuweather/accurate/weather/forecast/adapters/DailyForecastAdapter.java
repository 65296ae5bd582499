/*
 * Binds a list of DataDay entries to compact day rows inflated from item_daily, one row per list
 * index. onBindViewHolder turns each day's time into a short weekday label for the stored timeZone
 * and picks a weather icon. It also shows a precipitation percentage with a snow or rain icon, and
 * hides that block when the probability cannot be parsed. Row taps go to the optional
 * ItemClickListener with the row position. The caller's list is held by reference, so changes to
 * it appear only after the owner notifies the adapter.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.helpers.ItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private ItemClickListener clickListener;

    @Override
    public DailyForecastAdapter.DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's; attachToRoot false
        // leaves attaching the row to the RecyclerView.
        return new DailyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(final DailyForecastAdapter.DailyViewHolder holder, final int position) {
        DataDay dailyItem = days.get(position);
        // getTime is multiplied by 1000, so it is treated as seconds and passed on as
        // milliseconds; "EEE" asks for the short weekday name.
        String dayOfTheWeek = WeatherUtils.formatDateTime(dailyItem.getTime() * 1000L, timeZone, "EEE");
        holder.dayText.setText(dayOfTheWeek);
        holder.iconImage.setImageResource(WeatherUtils.getWeatherIconRes(dailyItem.getIcon()));
        try {
            // A null probability counts as "0" and shows 0%; an unparsable string throws, and the
            // catch below hides the whole rain-chance block instead of showing a value.
            float probability = Float.parseFloat(dailyItem.getPrecipProbability() == null ? "0" : dailyItem.getPrecipProbability());
            // The fraction is rounded to a whole percent, e.g. "0.356" gives 35.6 and shows "36%".
            String percentTxt = Math.round(probability * 100) + "%";
            holder.rainChanceText.setText(percentTxt);
            // The comparison ignores case, so "Snow" and "SNOW" both pick the snow icon; null or
            // any other type picks the rain icon.
            if (dailyItem.getPrecipType() != null && dailyItem.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            // Visibility is set on both paths because holders are reused, and a row hidden for an
            // earlier item must be shown again.
            holder.rainChanceContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceContainer.setVisibility(View.GONE);
        }

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is checked at tap time and receives the position captured when this
                // row was bound.
                if (clickListener != null) {
                    clickListener.onItemClick(view, position, false);
                }
            }
        });
    }

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public ImageView iconImage;
        public RelativeLayout rowLayout;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceContainer;

        /**
         * Each child is looked up once per holder, so binding does not search the view tree again.
         */
        public DailyViewHolder(View view) {
            super(view);

            dayText = (TextView) view.findViewById(R.id.tv_day_of_week);
            iconImage = (ImageView) view.findViewById(R.id.iv_summary);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rl_day_of_week);
            rainChanceText = (TextView) view.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) view.findViewById(R.id.ivIconRainChance);
            rainChanceContainer = (LinearLayout) view.findViewById(R.id.llRainChance);
        }
    }

}
