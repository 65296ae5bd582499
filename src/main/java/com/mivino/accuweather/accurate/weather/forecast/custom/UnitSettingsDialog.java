/*
 * Shows a dialog for choosing temperature scale, clock format, date format and units for wind
 * speed, pressure and precipitation. The choices live in fields that loadPreferences fills from
 * shared preferences when the view is created and again on each resume. Each row tap opens a
 * single-choice list that changes only the matching field and that row's label. Nothing is written
 * until Done: savePreferences then stores every field, refreshes widgets, notifies the
 * fragment-state objects held in static fields of WeatherConstants and closes through the
 * activity's back handling.
 */
package com.mivino.accuweather.accurate.weather.forecast.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivino.accuweather.accurate.weather.forecast.FeatureFlags;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Precipitation;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.utils.DateFormats;
import com.mivino.accuweather.accurate.weather.forecast.utils.NotificationHelper;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    /**
     * Pending choices; these starting values are overwritten by loadPreferences before the dialog
     * is shown, and they reach storage only in savePreferences.
     */
    boolean fhTemperature = false;
    boolean format12Hour = false;
    /**
     * Holds a pattern from DateFormats.formats, the marker SYSTEM_DATE_FORMAT, or empty when
     * nothing was stored; the last two both show the system label.
     */
    String dateFormat = "";
    /**
     * The unit fields hold the toString text of a WindSpeed, Pressure or Precipitation constant,
     * which loadPreferences turns back into a constant with valueOf; stored text that matches no
     * constant name makes valueOf throw IllegalArgumentException.
     */
    String windUnit = "";
    String precipitationUnit = "";
    String pressureUnit = "";
    private View root;
    private ToggleButton tgTemperature;
    private ToggleButton tgTimeFormat;
    private TextView tvDateFormat, tvPressureFormat, tvPrecipitationFormat, tvPrecipitation, tvWindSpeedFormat;
    private View rlDistance, rlPressure, rlPrecipitation, rlDate;
    private Context context;
    private View btnDone;
    /**
     * Option labels are built on the first opening of each picker and reused after that; their
     * order must match the which-index branches in the picker callbacks.
     */
    private List<String> distances, pressures, precipitations;

    /**
     * Creates the dialog with an empty argument bundle; all of its state comes from preferences,
     * not from arguments.
     */
    public static UnitSettingsDialog newInstance() {
        Bundle bundle = new Bundle();
        UnitSettingsDialog fragment = new UnitSettingsDialog();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is the hosting activity, taken here so that init and loadPreferences can use
        // it for strings and preferences in onCreateView.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        // init must run before loadPreferences, because loadPreferences writes into the toggles
        // and text views that init looks up.
        init();
        loadPreferences();

        // Hides the dialog's title bar; the feature has to be requested before the dialog's
        // content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return root;
    }

    private void init() {
        /* Initializing views */
        tgTemperature = (ToggleButton) root.findViewById(R.id.tg_temperature);
        tgTimeFormat = (ToggleButton) root.findViewById(R.id.tg_time_format);
        tvDateFormat = (TextView) root.findViewById(R.id.tv_date_format);
        tvPressureFormat = (TextView) root.findViewById(R.id.tv_pressure_format);
        tvPrecipitationFormat = (TextView) root.findViewById(R.id.tv_precipitation_format);
        tvPrecipitation = (TextView) root.findViewById(R.id.tv_precipitation);
        tvWindSpeedFormat = (TextView) root.findViewById(R.id.tv_distance_format);
        rlDistance = root.findViewById(R.id.rl_distance_format);
        rlPressure = root.findViewById(R.id.rl_pressure_format);
        rlPrecipitation = root.findViewById(R.id.rl_precipitation_format);
        rlDate = root.findViewById(R.id.rl_date_format);
        btnDone = root.findViewById(R.id.btn_done);

        rlDate.setOnClickListener(this);
        rlDistance.setOnClickListener(this);
        rlPressure.setOnClickListener(this);
        rlPrecipitation.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // The toggle listeners only update the pending booleans (true == isChecked is just
        // isChecked). Because loadPreferences calls setChecked after these listeners are attached,
        // loading passes through them and leaves the same values.
        tgTemperature.setOnCheckedChangeListener((buttonView, isChecked) -> fhTemperature = true == isChecked);
        tgTimeFormat.setOnCheckedChangeListener((buttonView, isChecked) -> format12Hour = true == isChecked);
        // Reuses the precipitation detail label with every colon removed; replaceAll takes a
        // regex, but ':' has no special meaning in one.
        tvPrecipitation.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));

        /* Banner */
        if (FeatureFlags.adsEnabled) {
            // The banner is added only when ads are enabled and a shared banner view already
            // exists in WeatherConstants; otherwise the banner container stays as inflated.
            if (WeatherConstants.bannerAd != null)
                ViewUtils.addAdView((LinearLayout) root.findViewById(R.id.ll_banner_dialog), WeatherConstants.bannerAd);
        }
    }

    private void loadPreferences() {
        // Clock format and temperature scale are stored as the strings "true" and "false";
        // parseBoolean returns false for a missing or any other value, so both toggles default to
        // off.
        format12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fhTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        // Date and unit values come from SharedPreference, with defaults of empty, Kmh, mbar and
        // mm when nothing is stored.
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        windUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
        tgTimeFormat.setChecked(format12Hour);
        tgTemperature.setChecked(fhTemperature);
        // A stored pattern is shown as today's date rendered with that pattern; empty or
        // SYSTEM_DATE_FORMAT shows the system label instead.
        tvDateFormat.setText((!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) ? UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat) : context.getString(R.string.lbl_system));
        tvWindSpeedFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.valueOf(windUnit)));
        tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.valueOf(pressureUnit)));
        tvPrecipitationFormat.setText(WeatherUtils.getUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to full width and content height, centered, and keeps the
        // other attributes copied from the current window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // Reading the stored values again on each resume keeps the toggles and labels in line with
        // what is saved.
        loadPreferences();
    }

    /**
     * Writes each pending value and then calls the fragment-state listener tied to that setting,
     * so every notify call follows its write; widgets are refreshed after each of the two boolean
     * settings.
     */
    private void savePreferences() {
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", fhTemperature + "", getActivity());
        WeatherUtils.refreshWidgetViews(getContext());
        WeatherConstants.hourFragmentState.onSettingsChanged();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", format12Hour + "", getActivity());
        WeatherUtils.refreshWidgetViews(getContext());
        WeatherConstants.dayFragmentState.onTimeFormatChanged();
        // The ongoing notification is rebuilt only when the stored ongoing-notification flag
        // parses as true.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())))
            NotificationHelper.showOngoingNotification(getActivity());

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        WeatherConstants.dayFragmentState.onSettingsChanged();
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windUnit);
        WeatherConstants.weekFragmentState.onSettingsChanged();
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        WeatherConstants.dailyFragmentState.onSettingsChanged();
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        WeatherConstants.summaryFragmentState.onSettingsChanged();

        // Closes by invoking the host activity's back handling, so what closes depends on how that
        // activity handles back.
        getActivity().onBackPressed();
    }

    /**
     * Renders today's date in the device's date pattern: the date_format system setting when it is
     * non-empty, otherwise the medium date format for the current locale. The result only labels
     * the first row of the date picker.
     */
    private String currentSystemDateFormat() {
        java.text.DateFormat df;

        final String FORMAT = "date_format";
        //checking whether date_format is available or not in this device
        String currentDateFormat = Settings.System.getString(getContext().getContentResolver(), FORMAT);

        if (TextUtils.isEmpty(currentDateFormat)) {
            df = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            // SimpleDateFormat uses the default locale here; a pattern that it cannot parse makes
            // this constructor throw IllegalArgumentException.
            df = new SimpleDateFormat(currentDateFormat);
        }
        // format(Object) accepts the Long from currentTimeMillis as a timestamp in milliseconds.
        String formattedDate = df.format(System.currentTimeMillis());
        return formattedDate.trim();
    }

    /**
     * Row 0 is the system format; row i+1 is DateFormats.formats[i], shown as today's date
     * followed by the pattern in brackets.
     */
    private void showDateFormatDialog() {
        List<String> items = new ArrayList<>();
        items.add(currentSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DateFormats.formats.length; i++) {
            items.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.formats[i]) + " (" + DateFormats.formats[i] + ")");
        }

        // Preselection defaults to row 0 (system), so empty, SYSTEM_DATE_FORMAT or an unknown
        // stored pattern all select the system row; a match at formats[2] selects row 3.
        int selectedIndex = 0;
        for (int i = 0; i < DateFormats.formats.length; i++) {
            if (dateFormat.equals(DateFormats.formats[i])) {
                selectedIndex = i + 1;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    // which is shifted back by one to index formats; row 0 stores the
                    // SYSTEM_DATE_FORMAT marker rather than a pattern.
                    if (which == 0) {
                        dateFormat = "SYSTEM_DATE_FORMAT";
                        tvDateFormat.setText(getContext().getString(R.string.lbl_system));
                    } else {
                        dateFormat = DateFormats.formats[which - 1];
                        tvDateFormat.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
                    }
                    // Returning true lets the single-choice list accept the selection.
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build().show();

    }

    /**
     * The row index is used in two ways: the preselection uses the position in WindSpeed.values(),
     * and the callback maps rows in the fixed order Mph, Kmh, Ms, Knot, Fts. These orders and the
     * WindSpeed.getList labels must stay aligned for the shown, preselected and saved units to
     * agree.
     */
    private void showWindSpeedDialog() {
        if (distances == null)
            distances = WindSpeed.getList(context);
        // Row 0 is preselected when the stored unit matches no constant.
        int selectedIndex = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windUnit.equals(WindSpeed.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(distances)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    // A row above 4 leaves windUnit and its label unchanged.
                    if (which == 0) {
                        windUnit = WindSpeed.Mph.toString();
                        tvWindSpeedFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Mph));
                    } else if (which == 1) {
                        windUnit = WindSpeed.Kmh.toString();
                        tvWindSpeedFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Kmh));
                    } else if (which == 2) {
                        windUnit = WindSpeed.Ms.toString();
                        tvWindSpeedFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Ms));
                    } else if (which == 3) {
                        windUnit = WindSpeed.Knot.toString();
                        tvWindSpeedFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Knot));
                    } else if (which == 4) {
                        windUnit = WindSpeed.Fts.toString();
                        tvWindSpeedFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Fts));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build().show();

    }

    /**
     * Follows the same pattern as the wind picker; the callback maps rows in the order mmHg, inHg,
     * hPa, mbar, which must match Pressure.values() and Pressure.getList.
     */
    private void showPressureDialog() {
        if (pressures == null)
            pressures = Pressure.getList(context);

        int selectedIndex = 0;
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressures)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    if (which == 0) {
                        pressureUnit = Pressure.mmHg.toString();
                        tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.mmHg));
                    } else if (which == 1) {
                        pressureUnit = Pressure.inHg.toString();
                        tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.inHg));
                    } else if (which == 2) {
                        pressureUnit = Pressure.hPa.toString();
                        tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.hPa));
                    } else if (which == 3) {
                        pressureUnit = Pressure.mbar.toString();
                        tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.mbar));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    /**
     * Follows the same pattern with two rows, mm then in, which must match the order of
     * Precipitation.values() and Precipitation.getList.
     */
    private void showPrecipitationDialog() {
        if (precipitations == null)
            precipitations = Precipitation.getList(context);

        int selectedIndex = 0;
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selectedIndex = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitations)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> {
                    if (which == 0) {
                        precipitationUnit = Precipitation.mm.toString();
                        tvPrecipitationFormat.setText(WeatherUtils.getUnitLabel(context, Precipitation.mm));
                    } else if (which == 1) {
                        precipitationUnit = Precipitation.in.toString();
                        tvPrecipitationFormat.setText(WeatherUtils.getUnitLabel(context, Precipitation.in));
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build().show();
    }

    @Override
    public void onClick(View v) {
        // Each unit row opens its picker and Done saves; the two toggles have their own listeners
        // and do not come through here.
        switch (v.getId()) {
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.btn_done:
                savePreferences();
                break;
        }
    }
}
