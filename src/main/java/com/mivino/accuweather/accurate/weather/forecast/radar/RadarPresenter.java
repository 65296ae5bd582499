/*
 * Supplies a RadarView with data: it resolves a saved address by name, takes its coordinates, and
 * builds the radar page from them, the radar type in preferences and the current units. loadRadar
 * is the entry point: applySettings, then loadAddress, which calls loadRadarUrl only when an
 * address is found. Later reloads call loadRadarUrl directly and reuse the last coordinates, which
 * stay 0,0 until an address has loaded.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.AppSettings;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.radar.map.RadarMapHelper;
import com.mivino.accuweather.accurate.weather.forecast.view.BasePresenter;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView> {

    private Context context;
    private AppSettings settings;
    /**
     * Overwritten by the constructor argument, which may be null.
     */
    private String addressName = "";
    private double latitude = 0, longitude = 0;
    private int unusedCounter = 0;
    private String tempUnit = "", windSpeedUnit = "";

    public RadarPresenter(Context context, String addressName) {
        this.context = context;
        this.addressName = addressName;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void loadRadar() {
        applySettings();
        loadAddress();
    }

    public void loadAddress() {
        try {
            // Any exception from the lookup or from the view's showAddress is logged, and the
            // radar page is then not built.
            Address address = ApplicationModules.getAddressByName(context, addressName);
            getView().showAddress(address);
            if (address != null) {
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                loadRadarUrl();
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public void loadRadarUrl() {
        applySettings();
        String radarUrl = RadarMapHelper.buildRadarHtml(context, PreferenceHelper.getRadarType(context), latitude, longitude);
        if (getView() != null)
            getView().showRadarUrl(radarUrl);
    }

    private void applySettings() {
        // The temperature unit is F or C, and the wind unit comes from shared preferences,
        // defaulting to Kmh; the pair goes to the view as a fresh AppSettings.
        if (WeatherUtils.isFahrenheit(context)) {
            tempUnit = "F";
        } else {
            tempUnit = "C";
        }
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(tempUnit, windSpeedUnit);

        if (getView() != null)
            getView().showAppSettings(settings);
    }
}
