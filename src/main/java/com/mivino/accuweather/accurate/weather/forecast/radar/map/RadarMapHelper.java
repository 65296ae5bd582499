/*
 * Turns a radar layer name, one of the RadarLayerType names, into the pieces a radar screen needs:
 * the map overlay id, a unit label chosen from the user's unit settings, a localized title, and
 * the list of selectable layers with their icons. buildRadarHtml combines getOverlayName and
 * getUnitLabel into a full HTML page, sized by mapWidth and mapHeight, centered on the given
 * place, while buildOverlayScript gives only the calls that switch the overlay of a page already
 * loaded. Layer names are compared as strings.
 */
package com.mivino.accuweather.accurate.weather.forecast.radar.map;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.models.Pressure;
import com.mivino.accuweather.accurate.weather.forecast.models.WindSpeed;
import com.mivino.accuweather.accurate.weather.forecast.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class RadarMapHelper {
    /**
     * Pixel size of the map element, read each time a page is built, so changing these values
     * affects only pages built afterwards.
     */
    public static int mapWidth = 360;
    public static int mapHeight = 560;
    /**
     * The radar page is a whole HTML document built here (buildRadarHtml), not an address to load.
     */
    public static boolean useHtmlData = true;

    //WIND, RAIN_SNOW, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS
    public static String getOverlayName(String radarType) {
        // Maps a layer name to its overlay id, e.g. "HUMIDITY" to "rh"; any name not listed falls
        // back to "temp".
        return radarType.equals(RadarLayerType.WIND.toString()) ? "wind" :
                radarType.equalsIgnoreCase(RadarLayerType.RAIN_SNOW.toString()) ? "rain" :
                        radarType.equalsIgnoreCase(RadarLayerType.TEMPERATURE.toString()) ? "temp" :
                                radarType.equalsIgnoreCase(RadarLayerType.CLOUDS.toString()) ? "clouds" :
                                        radarType.equalsIgnoreCase(RadarLayerType.HUMIDITY.toString()) ? "rh"
                                                : radarType.equalsIgnoreCase(RadarLayerType.PRESSURE.toString()) ? "pressure"
                                                : radarType.equalsIgnoreCase(RadarLayerType.WAVES.toString()) ? "waves" :
                                                radarType.equalsIgnoreCase(RadarLayerType.CURRENTS.toString()) ? "currents" : "temp";
    }

    public static String getUnitLabel(Context context, String radarType) {
        // Temperature follows the Fahrenheit setting; wind, clouds and waves take the imperial
        // unit (mph, in, ft) only when WIND_SPEED_UNIT is mph; pressure gives inHg only when
        // PRESSURE_UNIT is inHg. Every other layer, including RAIN_SNOW, HUMIDITY and CURRENTS,
        // gets "hPa".
        return radarType.equalsIgnoreCase(RadarLayerType.TEMPERATURE.toString()) ? WeatherUtils.isFahrenheit(context) ? "°F" : "°C" :
                radarType.equalsIgnoreCase(RadarLayerType.WIND.toString())
                        ? SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()) ? "mph" : "km/h"
                        : radarType.equalsIgnoreCase(RadarLayerType.PRESSURE.toString())
                        ? SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString()) ? "inHg" : "hPa"
                        : radarType.equalsIgnoreCase(RadarLayerType.CLOUDS.toString())
                        ? SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()) ? "in" : "mm"
                        : radarType.equalsIgnoreCase(RadarLayerType.WAVES.toString()) ? (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString()) ? "ft" : "m") : "hPa";
    }

    /**
     * One entry per RadarLayerType, in enum order, each with its title, layer name and normal and
     * active icons.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> list = new ArrayList<>();
        // The colon is stripped from the wind and humidity strings, which are also used as field
        // labels elsewhere.
        list.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), RadarLayerType.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        list.add(new RadarType(context.getString(R.string.lbl_rain_snow), RadarLayerType.RAIN_SNOW.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        list.add(new RadarType(context.getString(R.string.settings_temperature), RadarLayerType.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        list.add(new RadarType(context.getString(R.string.lbl_clouds), RadarLayerType.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        list.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), RadarLayerType.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        list.add(new RadarType(context.getString(R.string.lbl_pressure), RadarLayerType.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        list.add(new RadarType(context.getString(R.string.lbl_waves), RadarLayerType.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        list.add(new RadarType(context.getString(R.string.lbl_currents), RadarLayerType.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return list;
    }

    public enum RadarLayerType {WIND, RAIN_SNOW, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS}

    public static String getLayerTitle(Context context, String radarType) {
        // Same order of checks as getOverlayName, but an unknown name gives an empty title rather
        // than a fallback layer.
        return radarType.equals(RadarLayerType.WIND.toString()) ? context.getString(R.string.wind).replaceAll("\\:", "") :
                radarType.equalsIgnoreCase(RadarLayerType.RAIN_SNOW.toString()) ? context.getString(R.string.lbl_rain_snow) :
                        radarType.equalsIgnoreCase(RadarLayerType.TEMPERATURE.toString()) ? context.getString(R.string.settings_temperature) :
                                radarType.equalsIgnoreCase(RadarLayerType.CLOUDS.toString()) ? context.getString(R.string.lbl_clouds) :
                                        radarType.equalsIgnoreCase(RadarLayerType.HUMIDITY.toString()) ? context.getString(R.string.details_weather_humidity).replaceAll("\\:", "")
                                                : radarType.equalsIgnoreCase(RadarLayerType.PRESSURE.toString()) ? context.getString(R.string.lbl_pressure)
                                                : radarType.equalsIgnoreCase(RadarLayerType.WAVES.toString()) ? context.getString(R.string.lbl_waves) :
                                                radarType.equalsIgnoreCase(RadarLayerType.CURRENTS.toString()) ? context.getString(R.string.lbl_currents) : "";
    }

    /**
     * overlayId here is an overlay id as returned by getOverlayName, not a RadarLayerType name. It
     * is also used as a property name in "W.overlays.<id>", so it must be a plain identifier. lat
     * and lon are written with Double.toString, so 21.03 is written as "21.03".
     */
    public static String buildWindyHtml(String overlayId, double lat, double lon, String units) {
        DebugLog.loge("radar_type: " + overlayId);
        // Humidity is shown at the "550h" level, while every other overlay is shown at "surface".
        String level = overlayId.equals("rh") ? "550h" : "surface";
        // overlayId and units are inserted inside single-quoted script strings, and overlayId also
        // as a property name, so neither value may contain quotes or line breaks.
        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + mapHeight + "px; width: " + mapWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + lat + ", lon: " + lon + ", zoom: 7,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('" + overlayId + "');\n" +
                "\t\tW.overlays." + overlayId + ".setMetric('" + units + "');\n" +
                "\t\tW.setLevel('" + level + "');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }

    /**
     * The map page of the place for a RadarLayerType name, in that layer's unit.
     */
    public static String buildRadarHtml(Context context, String radarType, double lat, double lon) {
        // E.g. "PRESSURE" with PRESSURE_UNIT set to inHg builds the "pressure" overlay in "inHg".
        return buildWindyHtml(getOverlayName(radarType), lat, lon, getUnitLabel(context, radarType));
    }

    /**
     * Script for switching the overlay on a page that is already loaded. The same identifier rule
     * for overlayId applies as in buildWindyHtml.
     */
    public static String buildOverlayScript(String overlayId, String units) {
        // Only the overlay and its metric change; the level set when the page was built stays as
        // it was, e.g. at "surface" when switching to "rh" from another layer.
        return "W.setOverlay('" + overlayId + "');\n" +
                "W.overlays." + overlayId + ".setMetric('" + units + "');\n";
    }
}
