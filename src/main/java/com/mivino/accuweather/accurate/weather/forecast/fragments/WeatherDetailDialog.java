/*
 * Builds and shows three pop-up detail dialogs for weather data: a short current-conditions card,
 * a longer current-conditions panel, and a panel for one forecast day or hour. Each show method
 * inflates its layout on first use and keeps the child views in fields. On every later call it
 * detaches the cached root from any earlier dialog, fills the views from the model objects and
 * opens it in a new full-width Dialog. Temperatures arrive in Fahrenheit, precipitation in inches
 * and times in seconds, and all three are converted to the units held in preferences. isFahrenheit
 * and is12HourFormat read two string preferences as booleans, and every show method relies on
 * them.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormatter;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataDay;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.DataHour;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * An instance keeps each inflated layout across calls, so one view tree per dialog kind is reused.
 * Those views stay tied to the Context passed on the call that first inflated them, even when
 * later calls pass a different Context.
 */
public class WeatherDetailDialog {
    /**
     * Views of the dialog_weather_detail layout, bound and filled only by showWeatherDetailDialog;
     * all stay null until its first call.
     */
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView dismissIcon;

    /**
     * Views of the dialog_detail_currently layout, bound and filled only inside
     * showCurrentlyDialog.
     */
    private TextView summaryText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    /**
     * Package-private and bound from the forecast item layout, not the current-conditions one;
     * showForecastItemDialog writes F or C into it in hour mode.
     */
    TextView temperatureTypeText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView windText;
    private TextView hourText;
    private TextView dateText;
    private TextView rainProbabilityText;
    private ImageView summaryIcon;
    private ImageView closeIcon;

    /**
     * Views of the dialog_weather_detail_item layout used by showForecastItemDialog. Day and hour
     * modes share them, so each mode must reset whatever the other mode changed.
     */
    TextView summaryItemText;
    TextView timeHourText;
    TextView dateHourlyText;
    TextView itemHumidityText;
    TextView chanceOfRainItemText;
    TextView precipitationItemText;
    TextView windSpeedText;
    TextView apparentTemperatureItemText;
    TextView dewPointItemText;
    TextView cloudCoverItemText;
    TextView pressureItemText;
    TextView temperatureItemText;
    TextView minTemperatureItemText;
    TextView maxTemperatureItemText;
    TextView windDirectionText;
    TextView ozoneText;
    TextView dayText;
    TextView uvIndexItemText;
    TextView sunriseItemText;
    TextView sunsetItemText;
    TextView moonPhaseItemText;
    ImageView weatherItemIcon;
    View closeItemButton;

    /**
     * Containers switched between day mode, which shows the min/max row, and hour mode, which
     * shows the single temperature row.
     */
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;

    /**
     * Root views, each inflated on first use. A non-null root means the child fields that belong
     * to it are already bound, which is why each show method tests only the root.
     */
    private View weatherDetailView;
    private View forecastItemView;
    private View currentlyView;
    private View currentlyContainer;

    /**
     * Fills the short current-conditions card and shows it. The current temperature comes from
     * currently, and the day's min and max come from dataDay. Inflation runs outside the try, and
     * everything after it runs inside. An exception thrown before dialog.show() is printed and no
     * dialog appears, so a null summary or dataDay ends the call silently.
     */
    public void showCurrentlyDialog(Context mContext, Currently currently, int timezoneOffset, DataDay dataDay) {
        // Inflate and look up the child views only once; later calls skip this block and reuse the
        // same view objects.
        if (currentlyView == null) {
            // A null parent is passed because the view is later handed to a Dialog through
            // setContentView, not attached here.
            currentlyView = LayoutInflater.from(mContext).inflate(R.layout.dialog_detail_currently, null);
            dateText = currentlyView.findViewById(R.id.tvDate);
            hourText = currentlyView.findViewById(R.id.tvHour);
            temperatureText = currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = currentlyView.findViewById(R.id.tv_rain_probability);
            windText = currentlyView.findViewById(R.id.tvWind);
            summaryText = currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = currentlyView.findViewById(R.id.iv_summary);
            closeIcon = currentlyView.findViewById(R.id.iv_close_dialog);
            currentlyContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // A view can have only one parent. If an earlier dialog still holds the cached view,
            // its container is emptied first so that setContentView below does not throw
            // IllegalStateException for an already-parented child.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon is taken from the icon key and replaced by the humidity drawable whenever
            // the summary contains the case-sensitive text Humid. For example, a summary of Humid
            // and Overcast shows the humidity icon.
            int iconSource = WeatherUtils.getWeatherIconRes(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconSource = R.drawable.humidity;
            }
            summaryIcon.setImageResource(iconSource);
            // The time is in seconds, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
            dateText.setText(DateFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "EEE.MM/dd/yyyy"));
            // Shows the same instant as the date line, always in the 24-hour pattern; this card
            // does not consult is12HourFormat.
            hourText.setText(DateFormatter.formatTime(currently.getTime() * 1000L, timezoneOffset, "HH:mm"));
            summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), mContext));
            // Model temperatures are in Fahrenheit. They are shown as they are when the preference
            // is on, otherwise they are converted, and both paths round with Math.round, so 71.6
            // shows as 72 in Fahrenheit mode.
            if (isFahrenheit(mContext)) {
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(dataDay.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(dataDay.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                if (Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) > 0)
                    temperatureText.setText("" + Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())));
                else
                    temperatureText.setText("" + Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())));
                // Min and max come from dataDay, not currently, so they describe the whole day.
                // They pass through the same conversion and rounding as the current temperature.
                minTemperatureText.setText("" + Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherUtils.convertFahrenheitToCelsius(dataDay.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }
            // The rain text is assembled as (label) NN%, so a type label of Rain with a
            // probability string of 0.5 gives (Rain) 50%. Here the label is appended without the
            // emptiness check used in the other two dialogs.
            StringBuilder chancesRain = new StringBuilder();
            chancesRain.append("(").append(WeatherUtils.getPrecipTypeLabel(mContext, currently.getPrecipType())).append(")");
            try {
                // The probability arrives as a string. Null is read as 0, unparsable text falls
                // back to 0 in the catch, and the int cast truncates, so 0.456 becomes 45.6 and
                // shows 45, not 46.
                chancesRain.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chancesRain.append(" ").append("0");
            }
            chancesRain.append("%");
            rainProbabilityText.setText(chancesRain.toString().trim());
            StringBuilder wind = new StringBuilder();
            // The stored wind unit is compared with each WindSpeed name in turn, defaulting to Kmh
            // when unset. A value that matches none of them reaches the last branch, which shows
            // the raw model speed with the miles label.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                // Math.round returns a whole number, so the converted speed is shown without
                // decimals.
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(currently.getWindSpeed()))));
                wind.append(" ").append(mContext.getString(R.string.distance_km));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToMs(currently.getWindSpeed()))));
                wind.append(" ").append(mContext.getString(R.string.distance_ms));

            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(currently.getWindSpeed()))));
                wind.append(" ").append(mContext.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToFts(currently.getWindSpeed()))));
                wind.append(" ").append(mContext.getString(R.string.distance_fts));
            } else {
                wind.append(String.valueOf(Math.round(currently.getWindSpeed())));
                wind.append(" ").append(mContext.getString(R.string.distance_mi));
            }

            // The direction text is set first and the speed string is appended after a space,
            // giving direction, then value, then unit.
            windText.setText(WeatherUtils.getWindDirectionText(currently.getWindBearing(), mContext));
            windText.append(" " + wind);
            // A new Dialog is created on each call that gets this far, while its content view is
            // the cached one.
            final Dialog dialog = new Dialog(mContext);
            // Must run before setContentView, because Android only accepts window feature requests
            // before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The window's current attributes are copied first, so only width, height and gravity
            // change. They are applied after show().
            lp.copyFrom(dialog.getWindow().getAttributes());
            // Full screen width, height fitting the content, centred on screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // setOnClickListener replaces the previous listener, so the close icon of the reused
            // view always dismisses the newest dialog rather than one from an earlier call.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Failures are only printed; the caller gets no return value or exception telling it
            // the dialog did not open.
            e.printStackTrace();
        }
    }

    /**
     * Fills the extended current-conditions panel from currently, with sunrise, sunset and moon
     * phase taken from the first entry of the entity's daily list. The inflation step runs outside
     * the try. Later failures, such as an empty daily list or an unparsable moon phase, are caught
     * and logged through DebugLog. When that happens before dialog.show(), no dialog is shown.
     */
    public void showWeatherDetailDialog(Context mContext, WeatherEntity weatherEntity, Currently currently, int timezoneOffset) {
        // Inflated and bound once; later calls reuse these views together with the Context of the
        // first call.
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(mContext).inflate(R.layout.dialog_weather_detail, null);
            humidityText = weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = weatherDetailView.findViewById((R.id.tv_moon_phases));
            weatherIcon = weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = weatherDetailView.findViewById(R.id.iv_moon_phases);
            dismissIcon = weatherDetailView.findViewById(R.id.iv_close_dialog);

        }
        try {
            // Empties an earlier dialog's container so the cached view can be given to the new
            // Dialog without an already-has-parent error.
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }
            // Same icon rule as the short card: the icon key picks the drawable, and a summary
            // containing Humid switches it to the humidity drawable.
            int iconSource = WeatherUtils.getWeatherIconRes(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconSource = R.drawable.humidity;
            }
            // Cloud cover and humidity are fractions scaled to percent and rounded, so 0.43
            // becomes 43.0 and shows 43%.
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100) + "%"));
            weatherIcon.setImageResource(iconSource);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100) + "%"));
            // Dew point and feels-like temperature follow the same Fahrenheit-or-converted rule as
            // the main temperature, rounded to whole degrees.
            if (isFahrenheit(mContext)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // This pattern keeps at least one integer digit and up to six decimals and drops
            // trailing zeros, so 3.0 shows 3 and 0.25 shows 0.25.
            DecimalFormat df = new DecimalFormat("#0.######");

            // Millimetres are the default when no precipitation unit is stored. Any other stored
            // value shows the raw inch intensity with the inch label.
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(df.format(WeatherUtils.convertInchToMm(currently.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }

            // The default pressure unit is mbar. mmHg and inHg are converted, while hPa and the
            // fallback show the same rounded raw value with different labels.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure())) + " " + mContext.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure())) + " " + mContext.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + mContext.getString(R.string.unit_hPa)));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + mContext.getString(R.string.unit_mbar)));
            }

            StringBuilder sb = new StringBuilder();
            // The int cast truncates the number, so 6.8 shows 6, while the full value goes to
            // getUvDescription to choose the text in brackets.
            sb.append((int) currently.getUvIndex()).append(" ");
            sb.append("(").append(WeatherUtils.getUvDescription(mContext, currently.getUvIndex())).append(")");
            uvIndexText.setText(sb.toString());

            StringBuilder chancesRain = new StringBuilder();
            // The bracketed type is added only when isPrecipTypeEmpty is false. With no type the
            // builder holds " 35%", and the trim below turns it into 35%.
            if (!WeatherUtils.isPrecipTypeEmpty(mContext, currently.getPrecipType()))
                chancesRain.append("(").append(WeatherUtils.getPrecipTypeLabel(mContext, currently.getPrecipType())).append(")");
            try {
                chancesRain.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chancesRain.append(" ").append("0");
            }

            chancesRain.append("%");
            chanceOfRainText.setText(chancesRain.toString().trim());
            // Sunrise and sunset come from the first daily entry. An empty list throws at get(0),
            // and the handler below catches it before any dialog is created.
            if (!is12HourFormat(mContext)) {
                // The seconds value is multiplied by 1000 as DateFormatter takes milliseconds; the
                // 12-hour branch adds an AM/PM marker to the pattern.
                sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatTime(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            // The moon phase is stored as a string and parsed here. Null throws
            // NullPointerException and bad text throws NumberFormatException, and both are caught
            // below before the dialog exists.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), mContext));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIconResource(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            // A fresh Dialog is built on each successful call, with the title bar removed before
            // the content is set.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The current window attributes are copied so that only size and gravity are
            // overridden: full width, content height, centred.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // Replaces any listener left from an earlier call, so the close icon dismisses the
            // dialog created in this call.
            dismissIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Logged and swallowed; the caller cannot tell whether the panel opened.
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast entry. When day is non-null, day mode is used and hour is ignored. When
     * only hour is set, the hourly layout is filled. When both are null, the views keep their
     * earlier contents and only the default icon is applied. timezone is used only in day mode and
     * moonPhase only in hour mode. This method has no try/catch, so parse errors propagate to the
     * caller. The lint suppression covers inflating with a null parent.
     */
    @SuppressLint("InflateParams")
    public void showForecastItemDialog(Context mContext, DataDay day, DataHour hour, int timezoneOffset, String timezone, String moonPhase) {
        // Lazy one-time inflation and lookup, as in the other dialogs. The Context of the first
        // call owns the view tree.
        if (forecastItemView == null) {
            forecastItemView = LayoutInflater.from(mContext).inflate(R.layout.dialog_weather_detail_item, null);
            summaryItemText = forecastItemView.findViewById(R.id.tv_summary_item);
            timeHourText = forecastItemView.findViewById(R.id.tvTimeHour);
            dateHourlyText = forecastItemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = forecastItemView.findViewById(R.id.tvHumidity);
            chanceOfRainItemText = forecastItemView.findViewById(R.id.tv_chance_of_rain);
            precipitationItemText = forecastItemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = forecastItemView.findViewById(R.id.tvWidSpeed);
            apparentTemperatureItemText = forecastItemView.findViewById(R.id.tvWillChill);
            dewPointItemText = forecastItemView.findViewById(R.id.tvDewPoint);
            cloudCoverItemText = forecastItemView.findViewById(R.id.tvCloudCover);
            pressureItemText = forecastItemView.findViewById(R.id.tvPressure);
            weatherItemIcon = forecastItemView.findViewById(R.id.ivWeather);
            temperatureItemText = forecastItemView.findViewById(R.id.tvTemperature);
            minTemperatureItemText = forecastItemView.findViewById(R.id.tvMinTemperature);
            maxTemperatureItemText = forecastItemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = forecastItemView.findViewById(R.id.tvWindDrect);
            dayText = forecastItemView.findViewById(R.id.tvDay);
            temperatureTypeText = forecastItemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = forecastItemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = forecastItemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = forecastItemView.findViewById(R.id.tv_ozone);
            uvIndexItemText = forecastItemView.findViewById(R.id.tv_uv_index);
            sunriseItemText = forecastItemView.findViewById(R.id.tv_sunrise);
            sunsetItemText = forecastItemView.findViewById(R.id.tv_sunset);
            moonPhaseItemText = forecastItemView.findViewById(R.id.tv_moon_phases);
            closeItemButton = forecastItemView.findViewById(R.id.iv_close_dialog);
        }
        // Allows up to five decimals, one fewer than the extended panel, so 0.1234567 shows
        // 0.12346.
        DecimalFormat df = new DecimalFormat("#0.#####");
        // Fallback icon, kept only when neither day nor hour is given.
        int iconHour = R.drawable.ic_cloudy_max;
        // Day mode shows the sunrise and sunset rows, the day label and the min/max row, and hides
        // the single-temperature row. Every visibility is set explicitly because a previous
        // hour-mode call may have changed it on these reused views.
        if (day != null) {
            (forecastItemView.findViewById(R.id.ll_sunrise)).setVisibility(View.VISIBLE);
            (forecastItemView.findViewById(R.id.ll_sunset)).setVisibility(View.VISIBLE);
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(mContext)) {
                // For a day, the feels-like value is the day's maximum apparent temperature,
                // converted like the min and max when Fahrenheit is off.
                apparentTemperatureItemText.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                dewPointItemText.setText(String.valueOf(Math.round(day.getDewPoint())));
                maxTemperatureItemText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                minTemperatureItemText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
            } else {
                apparentTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(day.getApparentTemperatureMax()))));
                dewPointItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(day.getDewPoint()))));
                maxTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(day.getTemperatureMax()))));
                minTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(day.getTemperatureMin()))));
            }

            // Precipitation rule: millimetres by default, converted from inches; any other stored
            // unit shows the raw value in inches.
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationItemText.setText(String.valueOf(df.format(WeatherUtils.convertInchToMm(day.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm)));
            } else {
                precipitationItemText.setText(df.format(day.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }

            // Pressure follows the same unit chain as the extended panel, with hPa and the
            // fallback both showing the raw rounded value.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(day.getPressure())) + " " + mContext.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(day.getPressure())) + " " + mContext.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(day.getPressure()) + " " + mContext.getString(R.string.unit_hPa)));
            } else {
                pressureItemText.setText(String.valueOf(Math.round(day.getPressure()) + " " + mContext.getString(R.string.unit_mbar)));
            }

            // Wind speed alone goes into windSpeedText; the direction is written to its own view
            // further down, not appended as in the short card.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToKmh(day.getWindSpeed())) + " " + mContext.getString(R.string.distance_km)));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToMs(day.getWindSpeed())) + " " + mContext.getString(R.string.distance_ms)));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToKnot(day.getWindSpeed())) + " " + mContext.getString(R.string.distance_knot)));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToFts(day.getWindSpeed())) + " " + mContext.getString(R.string.distance_fts)));
            } else {
                windSpeedText.setText(String.valueOf(Math.round(day.getWindSpeed()) + " " + mContext.getString(R.string.distance_mi)));
            }
            StringBuilder sb = new StringBuilder();
            // Truncates the UV index for display, while the label is chosen from the untruncated
            // value.
            sb.append((int) day.getUvIndex()).append(" ");
            sb.append("(").append(WeatherUtils.getUvDescription(mContext, day.getUvIndex())).append(")");
            uvIndexItemText.setText(sb.toString());
            // Day and hour modes write percentages with a space before the sign, so 0.8 shows as
            // 80 %.
            cloudCoverItemText.setText(String.valueOf(Math.round(day.getCloudCover() * 100)) + " %");
            // The date line is formatted with the named timezone, while the time and
            // sunrise/sunset lines use the numeric offset.
            final String strDate = WeatherUtils.formatDayDate(day.getTime(), timezone, mContext);
            summaryItemText.setText(WeatherUtils.getLocalizedSummary(day.getSummary(), mContext));
            dayText.setText("");
            dateHourlyText.setText(strDate);
            // The day's time pattern comes from getTimePattern instead of the is12HourFormat check
            // used for the hour and sunrise/sunset lines.
            timeHourText.setText(DateFormatter.formatTime(day.getTime() * 1000L, timezoneOffset, WeatherUtils.getTimePattern(mContext)));
            itemHumidityText.setText(String.valueOf(Math.round(day.getHumidity() * 100)) + " %");
            // Hidden in day mode; the hour branch turns it back on, which matters because the same
            // view is reused across modes.
            temperatureItemText.setVisibility(View.GONE);
            // Each timestamp is in seconds and is multiplied by 1000 for DateFormatter; the
            // 12-hour pattern adds an AM/PM marker.
            if (!is12HourFormat(mContext)) {
                sunriseItemText.setText(DateFormatter.formatTime(day.getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetItemText.setText(DateFormatter.formatTime(day.getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseItemText.setText(DateFormatter.formatTime(day.getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetItemText.setText(DateFormatter.formatTime(day.getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            windDirectionText.setText(WeatherUtils.getWindDirectionText(day.getWindBearing(), mContext));
            // Day mode reads the moon phase from day. A null or unparsable string throws out of
            // this method before the dialog is created.
            moonPhaseItemText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), mContext));
            StringBuilder chancesRain = new StringBuilder();
            // The bracketed type label is added only when a type is present; otherwise trim leaves
            // just the percentage, such as 20%.
            if (!WeatherUtils.isPrecipTypeEmpty(mContext, day.getPrecipType())) {
                chancesRain.append("(").append(WeatherUtils.getPrecipTypeLabel(mContext, day.getPrecipType())).append(")");
            }
            try {
                // A null probability counts as 0 and bad text falls back to 0; multiplying by 100
                // and casting truncates, so 0.456 shows 45.
                chancesRain.append(" ").append((int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chancesRain.append(" ").append("0");
            }
            chancesRain.append("%");
            chanceOfRainItemText.setText(chancesRain.toString().trim());
            // The ozone value is joined as it is to the Dobson unit label, without rounding or
            // formatting.
            ozoneText.setText(day.getOzone() + " " + mContext.getString(R.string.unit_dobson));
            // Same icon rule as elsewhere: the icon key picks the drawable unless the summary
            // contains Humid.
            iconHour = WeatherUtils.getWeatherIconRes(day.getIcon());
            if (day.getSummary().contains("Humid")) {
                iconHour = R.drawable.humidity;
            }
        } else if (hour != null) {
            (forecastItemView.findViewById(R.id.ll_sunrise)).setVisibility(View.GONE);
            (forecastItemView.findViewById(R.id.ll_sunset)).setVisibility(View.GONE);
            // Hour mode hides the sunrise, sunset and day rows and shows the single temperature
            // with its F or C marker, undoing any day-mode visibility left on the shared views.
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            temperatureItemText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            // In hour mode the feels-like value is the hour's apparent temperature, not a maximum,
            // with the unit letter written beside the temperature.
            if (isFahrenheit(mContext)) {
                dewPointItemText.setText(String.valueOf(Math.round(hour.getDewPoint())));
                apparentTemperatureItemText.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                temperatureItemText.setText(String.valueOf(Math.round(hour.getTemperature())));
                temperatureTypeText.setText("F");
            } else {
                dewPointItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(hour.getDewPoint()))));
                apparentTemperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(hour.getApparentTemperature()))));
                temperatureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertFahrenheitToCelsius(hour.getTemperature()))));
                temperatureTypeText.setText("C");
            }

            // Same pressure unit chain as in day mode. It runs before the precipitation block
            // here, but neither block depends on the other.
            if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(hour.getPressure())) + " " + mContext.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(hour.getPressure())) + " " + mContext.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(mContext, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureItemText.setText(String.valueOf(Math.round(hour.getPressure()) + " " + mContext.getString(R.string.unit_hPa)));
            } else {
                pressureItemText.setText(String.valueOf(Math.round(hour.getPressure()) + " " + mContext.getString(R.string.unit_mbar)));
            }

            // Millimetres by default via the inch-to-mm conversion; any other stored unit shows
            // the inch value with the inch label.
            if (SharedPreference.getString(mContext, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationItemText.setText(String.valueOf(df.format(WeatherUtils.convertInchToMm(hour.getPrecipIntensity())) + " " + mContext.getString(R.string.unit_mm)));
            } else {
                precipitationItemText.setText(df.format(hour.getPrecipIntensity()) + " " + mContext.getString(R.string.unit_in));
            }

            // The wind unit is matched against each WindSpeed name with Kmh as the default;
            // unmatched values show the raw speed with the miles label.
            if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToKmh(hour.getWindSpeed())) + " " + mContext.getString(R.string.distance_km)));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToMs(hour.getWindSpeed())) + " " + mContext.getString(R.string.distance_ms)));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToKnot(hour.getWindSpeed())) + " " + mContext.getString(R.string.distance_knot)));
            } else if (SharedPreference.getString(mContext, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToFts(hour.getWindSpeed())) + " " + mContext.getString(R.string.distance_fts)));
            } else {
                windSpeedText.setText(String.valueOf(Math.round(hour.getWindSpeed()) + " " + mContext.getString(R.string.distance_mi)));
            }
            StringBuilder sb = new StringBuilder();
            // The integer cast truncates the displayed UV number; the full value selects the
            // description.
            sb.append((int) hour.getUvIndex()).append(" ");
            sb.append("(").append(WeatherUtils.getUvDescription(mContext, hour.getUvIndex())).append(")");
            uvIndexItemText.setText(sb.toString());
            // Hourly time follows the 12-hour preference directly, unlike day mode's
            // getTimePattern.
            if (!is12HourFormat(mContext))
                timeHourText.setText(DateFormatter.formatTime(hour.getTime() * 1000L, timezoneOffset, "HH:mm"));
            else
                timeHourText.setText(DateFormatter.formatTime(hour.getTime() * 1000L, timezoneOffset, "hh:mm a"));

            summaryItemText.setText(WeatherUtils.getLocalizedSummary(hour.getSummary(), mContext));
            // The hourly date comes from formatDate with the numeric offset, whereas day mode
            // formats its date with the named timezone.
            dateHourlyText.setText(DateFormatter.formatDate(hour.getTime() * 1000L, timezoneOffset, mContext));
            cloudCoverItemText.setText(String.valueOf(Math.round(hour.getCloudCover() * 100)) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(hour.getHumidity() * 100)) + " %");
            windDirectionText.setText(WeatherUtils.getWindDirectionText(hour.getWindBearing(), mContext));
            // Hour entries carry no moon phase, so the caller's moonPhase string is parsed. Null
            // or bad text throws from this method.
            moonPhaseItemText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), mContext));
            StringBuilder chancesRain = new StringBuilder();
            // In hour mode the bracketed type label is appended without the emptiness check used
            // in day mode.
            chancesRain.append("(").append(WeatherUtils.getPrecipTypeLabel(mContext, hour.getPrecipType())).append(")");
            try {
                // The probability string is parsed with null and unparsable text treated as 0,
                // then scaled and truncated to a whole percent.
                chancesRain.append(" ").append((int) (Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                chancesRain.append(" ").append("0");
            }
            chancesRain.append("%");
            chanceOfRainItemText.setText(chancesRain.toString().trim());
            // The raw ozone value is shown with the Dobson unit label.
            ozoneText.setText(hour.getOzone() + " " + mContext.getString(R.string.unit_dobson));
            iconHour = WeatherUtils.getWeatherIconRes(hour.getIcon());
            if (hour.getSummary().contains("Humid")) {
                iconHour = R.drawable.humidity;
            }
        }
        // Set after both branches so the cloudy default survives when neither day nor hour was
        // given.
        weatherItemIcon.setImageResource(iconHour);
        // Detaches the reused root from an earlier dialog's container so the new Dialog can take
        // it as content.
        if (forecastItemView.getParent() != null) {
            ((ViewGroup) forecastItemView.getParent()).removeAllViews();
        }
        // A new Dialog per call. The title feature is requested before setContentView, as Android
        // requires.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(forecastItemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current attributes, then forces full width, content height and centring;
        // applied once the dialog is showing.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // Replaces the listener from any earlier call so the close button dismisses this call's
        // dialog.
        closeItemButton.setOnClickListener(v -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        });
    }

    /**
     * The preference is stored as a string. Boolean.parseBoolean returns true only for true in any
     * letter case, so a missing, null or other value means Celsius.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Read the same way as the temperature flag: only the text true, ignoring case, selects the
     * 12-hour patterns, and anything else gives 24-hour times.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
