/*
 * Builds the rows of a list of detailed forecast entries, taking them from an hourly or a daily
 * list according to the forecast type fixed at construction. getCount and getItem pick the list.
 * getView inflates item_list_details_wethear once per new view, caches its children in a
 * DetailsViewHolder kept as the view's tag, and fills them from the DataHour or DataDay at that
 * position. Temperatures are converted from Fahrenheit to Celsius unless the Fahrenheit flag is
 * set, and the precipitation and pressure units are read from SharedPreference on every bind.
 * Field labels are loaded once in the constructor, and tapping a row's detail item opens a
 * WeatherDetailDialog for that entry.
 */
package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.fragments.WeatherDetailDialog;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Elements are stored as Object and cast to DataHour in getView, so each one must be a
     * DataHour when hourly rows are shown.
     */
    private ArrayList<Object> hourlyItems;
    /**
     * Elements are cast to DataDay in getView, so each one must be a DataDay when daily rows are
     * shown.
     */
    private ArrayList<Object> dailyItems;
    /**
     * Compared with FORECAST_HOURLY and FORECAST_DAILY to choose both the list and which fields a
     * row fills.
     */
    private String forecastType;
    /**
     * Created on the first tap on any row's detail item, then reused for every later tap.
     */
    private WeatherDetailDialog detailDialog;

    private int timeZoneOffset = 0;
    /**
     * Moon phase used for hourly rows. It is parsed with Double.parseDouble on every bind, so it
     * must hold a number; "0" is used until setCurrentMoonPhase is called.
     */
    private String currentMoonPhase = "0";
    private String timeZoneId = "";
    private String cloudCoverLabel = "";
    private String precipitationLabel = "";
    private String windChillLabel = "";
    private String moonPhasesLabel = "";
    private String windSpeedLabel = "";
    private String humidityLabel = "";
    private String dewPointLabel = "";
    private String pressureLabel = "";
    private String uvIndexLabel = "";
    private String windDirectionLabel = "";
    private boolean use12HourClock;

    private boolean useFahrenheit;

    public WeatherDetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems,
                                 String timeZoneId, int timeZoneOffset, String forecastType,
                                 boolean useFahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZoneId = timeZoneId;
        this.forecastType = forecastType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
        // Colons in each label become spaces, so a label such as "Humidity:" reads "Humidity " and
        // the value is appended right after it.
        cloudCoverLabel = context.getString(R.string.lbl_cloud_cover).replace(":", " ");
        precipitationLabel = context.getString(R.string.details_weather_precipitation).replace(":", " ");
        windChillLabel = context.getString(R.string.details_weather_wind_chill).replace(":", " ");
        moonPhasesLabel = context.getString(R.string.lbl_moon_phases).replace(":", " ");
        windSpeedLabel = context.getString(R.string.details_weather_wind_speed).replace(":", " ");
        humidityLabel = context.getString(R.string.details_weather_humidity).replace(":", " ");
        dewPointLabel = context.getString(R.string.details_weather_dew_point).replace(":", " ");
        pressureLabel = context.getString(R.string.details_weather_pressure).replace(":", " ");
        uvIndexLabel = context.getString(R.string.uv_index_str).replace(":", " ");
        windDirectionLabel = context.getString(R.string.details_weather_wind_direct).replace(":", " ");
    }

    /**
     * Changes only hourly rows bound after this call; rows already on screen keep their text until
     * they are drawn again.
     */
    public void setCurrentMoonPhase(String moonPhase) {
        currentMoonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        // Any forecastType other than FORECAST_DAILY counts the hourly list.
        return forecastType.equals(WeatherConstants.FORECAST_DAILY) ? dailyItems.size() : hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Makes the same choice as getCount, so position must be below the size of that same list.
        return forecastType.equals(WeatherConstants.FORECAST_DAILY) ? dailyItems.get(position) : hourlyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an entry's id changes if the lists are
        // reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every position reports type 0, so getView takes its inflate-and-fill path for each row.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        DetailsViewHolder holder;
        if (getItemViewType(position) == 1) {
            holder = (convertView == null) ? new DetailsViewHolder() : (DetailsViewHolder) convertView.getTag();
            holder.itemLayout.setBackgroundDrawable(null);
        } else {
            // A new row inflates the layout and looks up its children once. The holder is stored
            // as the tag, so a recycled convertView skips both steps.
            if (convertView == null) {
                holder = new DetailsViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);

                holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeHour);
                holder.dateText = (TextView) convertView.findViewById(R.id.tvDateHourly);
                holder.humidityText = (TextView) convertView.findViewById(R.id.tvHumidity);
                holder.rainChanceText = (TextView) convertView.findViewById(R.id.tvRainChanceValueDetail);
                holder.rainChanceIcon = (ImageView) convertView.findViewById(R.id.ivIconRainChanceDetail);
                holder.precipitationText = (TextView) convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = (TextView) convertView.findViewById(R.id.tvWidSpeed);
                holder.windChillText = (TextView) convertView.findViewById(R.id.tvWillChill);
                holder.dewPointText = (TextView) convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = (TextView) convertView.findViewById(R.id.tvCloudCover);
                holder.ozoneText = (TextView) convertView.findViewById(R.id.tv_ozone);
                holder.pressureText = (TextView) convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
                holder.weatherDayIcon = (ImageView) convertView.findViewById(R.id.ivWeatherDay);
                holder.temperatureText = (TextView) convertView.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = (TextView) convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = (TextView) convertView.findViewById(R.id.tvWindDrect);
                holder.dayText = (TextView) convertView.findViewById(R.id.tvDay);
                holder.summaryText = (TextView) convertView.findViewById(R.id.tv_summary_item);
                holder.typeTemperatureText = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = (TextView) convertView.findViewById(R.id.tv_uv_index);
                holder.moonPhasesText = (TextView) convertView.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = (ImageView) convertView.findViewById(R.id.img_background);
                holder.blurImage = convertView.findViewById(R.id.img_blur);
                holder.detailWeatherItemLayout = convertView.findViewById(R.id.ll_detail_weather_item);
                holder.detailWeatherItem = convertView.findViewById(R.id.tv_detail_weather_item);
                convertView.setTag(holder);
            } else {
                holder = (DetailsViewHolder) convertView.getTag();
            }

            // Reset on every bind, so a recycled row starts with the blur hidden and the date
            // shown.
            holder.blurImage.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);

            // Prints at least one integer digit and up to three decimals: 0.0123 becomes "0.012"
            // and 2.5 stays "2.5".
            DecimalFormat curDecimalFormat = new DecimalFormat("#0.###");

            // The listener captures this row's position and reads the item from the list when
            // tapped, so the dialog shows whatever entry is at that position then.
            holder.detailWeatherItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailDialog == null){
                        detailDialog = new WeatherDetailDialog();
                    }
                    DataHour dataHour = null;
                    DataDay dataDay = null;
                    if (forecastType.equals(WeatherConstants.FORECAST_HOURLY)) {
                        dataHour = (DataHour) hourlyItems.get(position);
                    } else if (forecastType.equals(WeatherConstants.FORECAST_DAILY)) {
                        dataDay = (DataDay) dailyItems.get(position);
                    }

                    // Only the entry that matches forecastType is passed; the other argument stays
                    // null.
                    detailDialog.showForecastItemDialog(context, dataDay, dataHour, timeZoneOffset, timeZoneId, currentMoonPhase);
                }
            });

            // The wind direction text is appended after its label here, and the result is trimmed
            // and shown after both branches.
            StringBuilder sbWindDirection = new StringBuilder();
            sbWindDirection.append(windDirectionLabel);
            StringBuilder sbMoonPhases = new StringBuilder();

            // Whichever branch matches fills this with the percentage; it is set on rainChanceText
            // after both branches.
            StringBuilder sbRainChance = new StringBuilder();

            // Hourly rows show one temperature with its unit letter and hide the day text and the
            // min/max block.
            if (forecastType.equals(WeatherConstants.FORECAST_HOURLY)){
                DataHour dataHour = (DataHour) hourlyItems.get(position);

                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);

                int icon = 0;

                // A type that WeatherUtils.isRainType rejects gets the snow icon; only accepted
                // types get the rain icon.
                if (!WeatherUtils.isRainType(context, dataHour.getPrecipType())) {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
                } else {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
                }
                try {
                    // A null probability counts as "0", and "0.25" gives 25. The cast truncates
                    // rather than rounds. A non-numeric string appends " 0", whose space the trim
                    // below removes, giving "0%".
                    int precipProb = (int) ((Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability())) * 100);
                    sbRainChance.append("" + precipProb);
                } catch (NumberFormatException nef) {
                    sbRainChance.append(" 0");
                }
                sbRainChance.append("%");

                icon = WeatherUtils.getWeatherIconResource(dataHour.getSummary(), dataHour.getIcon());
                sbWindDirection.append(WeatherUtils.getWindDirectionText(dataHour.getWindBearing(), context));
                // Hourly rows use the adapter-wide currentMoonPhase, not a value of their own.
                sbMoonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(currentMoonPhase), context));
                holder.summaryText.setMaxLines(2);
                // The summary is localized through WeatherUtils and capped at two lines for hourly
                // rows.
                holder.summaryText.setText(WeatherUtils.getLocalizedSummary(dataHour.getSummary(), context));

                // Source temperatures are in Fahrenheit. With the flag set they are only rounded;
                // otherwise they are converted to Celsius first, so 50°F shows as 10.
                if (useFahrenheit) {
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(dataHour.getDewPoint())));
                    holder.temperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    holder.typeTemperatureText.setText("F");
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(dataHour.getApparentTemperature())));
                } else {
                    holder.dewPointText.setText(dewPointLabel+
                            String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataHour.getDewPoint()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataHour.getTemperature()))));
                    holder.typeTemperatureText.setText("C");
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataHour.getApparentTemperature()))));
                }

                // This preference is read on every bind and defaults to mm. In mm mode the
                // intensity is converted from inches; any other setting shows the raw value with
                // the inch unit.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(precipitationLabel +
                            (String.valueOf(curDecimalFormat.format(WeatherUtils.convertInchToMm(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm))));
                } else {
                    holder.precipitationText.setText(precipitationLabel +
                            (curDecimalFormat.format(dataHour.getPrecipIntensity())) + " " +  context.getString(R.string.unit_in));
                }

                // WeatherUtils.formatWindSpeed returns the whole value text, which is appended
                // straight after the label.
                holder.windSpeedText.setText(windSpeedLabel + WeatherUtils.formatWindSpeed(context, dataHour.getWindSpeed()));

                // The pressure preference defaults to mbar and is read up to three times. mmHg and
                // inHg convert the raw value, while hPa and the fallback both print the rounded
                // raw value and differ only in their unit label.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.convertToInHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                // The cast drops the fraction, so a UV index of 6.8 shows as 6.
                int uvIndex = (int) dataHour.getUvIndex();
                holder.uvIndexText.setText(uvIndexLabel + "" + uvIndex);

                // Seconds are multiplied by 1000L to give milliseconds. Unlike the hourly strip,
                // the 12-hour text is used as formatted, without lowercasing.
                if (!use12HourClock){
                    holder.timeText.setText(DateFormatter.formatTime(dataHour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    holder.timeText.setText(DateFormatter.formatTime(dataHour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));
                }

                holder.dateText.setText(DateFormatter.formatDate(dataHour.getTime() * 1000L, timeZoneOffset, context));
                // Cloud cover and humidity are fractions, so 0.8 is shown as "80%".
                holder.cloudCoverText.setText(cloudCoverLabel + Math.round(dataHour.getCloudCover() * 100.0) + "%");
                holder.humidityText.setText(humidityLabel + Math.round(dataHour.getHumidity() * 100.0) + "%");
                // The ozone value is printed as returned, followed by the Dobson unit string.
                holder.ozoneText.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));
                holder.weatherIcon.setImageResource(icon);
                holder.weatherDayIcon.setVisibility(View.GONE);

            }

            // Daily rows show minimum and maximum temperatures and use weatherDayIcon, hiding the
            // single temperature and the hourly icon.
            if (forecastType.equals(WeatherConstants.FORECAST_DAILY)) {
                DataDay dataDay = (DataDay) dailyItems.get(position);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                int icon = 0;

                if (!WeatherUtils.isRainType(context, dataDay.getPrecipType())) {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
                } else {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
                }

                try {
                    // Parsed the same way as hourly rows: null counts as 0, and a non-numeric
                    // string shows "0%".
                    int precipProb = (int) ((Float.parseFloat(dataDay.getPrecipProbability() == null? "0" :dataDay.getPrecipProbability())) * 100);
                    sbRainChance.append("" + precipProb);
                } catch (NumberFormatException nef) {
                    sbRainChance.append(" 0");
                }

                sbRainChance.append("%");

                icon = WeatherUtils.getWeatherIconResource(dataDay.getSummary(), dataDay.getIcon());
                sbWindDirection.append(WeatherUtils.getWindDirectionText(dataDay.getWindBearing(), context));
                // Daily rows use their own moon phase, which must also parse as a double.
                sbMoonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
                holder.summaryText.setText(WeatherUtils.getLocalizedSummary(dataDay.getSummary(), context));

                if (useFahrenheit) {
                    // The wind-chill field shows the day's maximum apparent temperature, converted
                    // like the other temperatures.
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(dataDay.getDewPoint())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                } else {
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.getDewPoint()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.getTemperatureMin()))));
                }

                if (SharedPreference.getString(context,
                        "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(precipitationLabel +
                            (String.valueOf(curDecimalFormat.format(WeatherUtils.convertInchToMm(dataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm))));
                } else {
                    holder.precipitationText.setText(precipitationLabel +
                            (curDecimalFormat.format(dataDay.getPrecipIntensity())) + " " +  context.getString(R.string.unit_in));
                }

                holder.windSpeedText.setText(windSpeedLabel + WeatherUtils.formatWindSpeed(context, dataDay.getWindSpeed()));

                // The same pressure rules as hourly rows apply: the default is mbar, and only mmHg
                // and inHg convert the value.
                if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT",
                        Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.convertToInHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context,
                        "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                int uvIndex = (int) dataDay.getUvIndex();
                holder.uvIndexText.setText(uvIndexLabel + "" + uvIndex);
                holder.cloudCoverText.setText(cloudCoverLabel + Math.round(dataDay.getCloudCover() * 100.0) + "%");
                // The date line is formatted with the time zone id, while the time line below uses
                // the numeric offset.
                String date = WeatherUtils.formatDayDate(dataDay.getTime(), timeZoneId, context);
                holder.dayText.setText("");
                holder.dayText.setVisibility(View.GONE);
                holder.dateText.setText(date);
                // For daily rows timeText holds DateFormatter.formatDate's date text rather than
                // an hour.
                holder.timeText.setText(DateFormatter.formatDate(dataDay.getTime() * 1000L, timeZoneOffset, context));
                holder.humidityText.setText(humidityLabel + Math.round(dataDay.getHumidity() * 100.0) + "%");
                holder.temperatureText.setVisibility(View.GONE);
                holder.ozoneText.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));
                holder.weatherIcon.setVisibility(View.GONE);
                holder.weatherDayIcon.setImageResource(icon);
            }

            // Trimming drops a trailing space left by a label's replaced colon when nothing
            // followed, and the leading space of the " 0" fallback.
            holder.windDirectionText.setText(sbWindDirection.toString().trim());
            holder.rainChanceText.setText(sbRainChance.toString().trim());
            // The moon phase label is added outside the trim, so its trailing space stays in front
            // of the phase name.
            holder.moonPhasesText.setText(moonPhasesLabel + sbMoonPhases.toString().trim());
        }

        return convertView;
    }

    /**
     * Plain holder kept as the row view's tag; its package-private fields are filled only in
     * getView.
     */
    public class DetailsViewHolder {
        TextView timeText;
        TextView dateText;
        TextView humidityText;
        TextView rainChanceText;
        ImageView rainChanceIcon;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        ImageView weatherIcon;
        ImageView weatherDayIcon;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView typeTemperatureText;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        TextView uvIndexText;
        ViewGroup itemLayout;
        TextView moonPhasesText;
        ImageView backgroundImage;
        View blurImage;
        View detailWeatherItemLayout;
        View detailWeatherItem;
    }
}
