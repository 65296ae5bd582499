/*
 * Builds the request URLs for the app's network calls. Apart from buildIpFindUrl, each method
 * assembles a query string of version, type, app id and target request. It encodes the whole
 * string with WeatherUtils.encodeParams and appends it to the proxy base as the single param value
 * of api.php. The type number tells the requests apart: 1 in buildApiKeyUrl, 2 for forecast, 4 for
 * both geocode builders and 5 for the historical forecast. The system property weather.server,
 * when set, replaces every default host, buildIpFindUrl's included.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class UrlBuilder {

    // The weather proxy's base address; the system property "weather.server" points it at the stand-in
    private static String proxyServer() {
        return System.getProperty("weather.server", "http://wtapi.forecast.example");
    }

    public static String buildIpFindUrl(String apiKey) {
        // Calls the lookup service directly, not through the proxy, with the key appended
        // unencoded.
        return System.getProperty("weather.server", "https://ipfind.co") + "/me?auth=" + apiKey;
    }

    public static String buildApiKeyUrl() {
        StringBuilder params = new StringBuilder();
        params.append("version=").append("1").append("&");
        params.append("type=").append("1");
        params.append("&app_id=").append("YOUR_APP_ID");
        params.append("&request=").append("https://ipfind.co/me?auth=TOH_KEY");
        String encodedParams = WeatherUtils.encodeParams(params.toString());
        DebugLog.logd("URL: " + params.toString());
        return (proxyServer() + "/api.php?param=" + encodedParams).trim();
    }

    public static String buildGeocodeLatLngUrl(double lat, double lng) {
        DecimalFormat df = new DecimalFormat("#.####");
        df.format(lat).replaceAll("\\,", ".");
        df.format(lng).replaceAll("\\,", ".");
        StringBuilder params = new StringBuilder();
        params.append("version=").append("1").append("&");
        params.append("type=").append("4");
        params.append("&app_id=").append("YOUR_APP_ID");
        params.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // Coordinates are appended through Double.toString, so 21.0285 and 105.8542 give
        // "latlng=21.0285,105.8542" with full precision and a dot separator.
        params.append("latlng=").append(lat).append(",").append(lng);
        params.append("&key=TOH_KEY");
        String encodedParams = WeatherUtils.encodeParams(params.toString());
        DebugLog.logd("URL: " + params.toString());
        return (proxyServer() + "/api.php?param=" + encodedParams).trim();
    }

    public static String buildGeocodeAddressUrl(String address) {
        StringBuilder params = new StringBuilder();
        params.append("version=").append("1").append("&");
        params.append("type=").append("4");
        params.append("&app_id=").append("YOUR_APP_ID");
        params.append("&request=").append("https://maps.googleapis.com/maps/api/geocode/json?");
        // encodeParams runs on the address here and then again on the full parameter string that
        // contains it.
        params.append("address=").append( WeatherUtils.encodeParams(address));
        params.append("&key=TOH_KEY");
        String encodedParams = WeatherUtils.encodeParams(params.toString());
        DebugLog.logd("URL: " + params.toString());
        return (proxyServer() + "/api.php?param=" + encodedParams).trim();
    }

    public static String buildForecastUrl(double lat, double lng) {
        DecimalFormat df = new DecimalFormat("#.00");
        df.format(lat).replaceAll("\\,", ".");
        df.format(lng).replaceAll("\\,", ".");
        StringBuilder params = new StringBuilder();
        params.append("version=").append("1").append("&");
        params.append("type=").append("2");
        params.append("&app_id=").append("YOUR_APP_ID");
        params.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // Coordinates follow the request path directly; for example, (21.03, 105.85) ends the path
        // with "21.03,105.85".
        params.append(lat).append(",").append(lng);
        String encodedParams = WeatherUtils.encodeParams(params.toString());
        DebugLog.logd("URL: " + params.toString());
        return (proxyServer() + "/api.php?param=" + encodedParams).trim();
    }

    public static String buildHistoricalForecastUrl(double lat, double lng, long time) {
        StringBuilder params = new StringBuilder();
        params.append("version=").append("1").append("&");
        params.append("type=").append("5");
        params.append("&app_id=").append("YOUR_APP_ID");
        params.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // The time is a third comma-separated path element after the coordinates, for example
        // "21.03,105.85,1000".
        params.append(lat).append(",").append(lng).append(",").append(time);
        String encodedParams = WeatherUtils.encodeParams(params.toString());
        DebugLog.logd("URL: " + params.toString());
        return (proxyServer() + "/api.php?param=" + encodedParams).trim();
    }
}
