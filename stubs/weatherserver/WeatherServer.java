/*
 * Stand-in for the outside hosts the app talks to, which cannot be reached here: the maker's weather proxy
 * (http://wtapi.forecast.example/api.php?param=..., which forwards to Dark Sky and Google Geocoding and hands out
 * the ipfind key), ipfind.co (/me?auth=KEY) and the more-apps address (/store/apps/developer?id=...).
 * It listens on 127.0.0.1 only; the app is pointed at it with -Dweather.server=http://127.0.0.1:PORT.
 * /me answers with the place given at start; every other answer is computed from the request (a small
 * deterministic climate model and a table of places).
 */
package weatherserver;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.*;
import java.util.*;
import java.util.regex.*;

public class WeatherServer {

    /** The places the geocoding answers come from: city, region, region short name, country, country code, lat, lng. */
    static final Object[][] PLACES = {
            {"Hanoi", "Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542},
            {"Ho Chi Minh City", "Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", 10.8231, 106.6297},
            {"London", "England", "England", "United Kingdom", "GB", 51.5074, -0.1278},
            {"Paris", "Île-de-France", "IDF", "France", "FR", 48.8566, 2.3522},
            {"Berlin", "Berlin", "Berlin", "Germany", "DE", 52.5200, 13.4050},
            {"Moscow", "Moscow", "Moscow", "Russia", "RU", 55.7558, 37.6173},
            {"Cairo", "Cairo Governorate", "Cairo Governorate", "Egypt", "EG", 30.0444, 31.2357},
            {"Mumbai", "Maharashtra", "MH", "India", "IN", 19.0760, 72.8777},
            {"Tokyo", "Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503},
            {"Sydney", "New South Wales", "NSW", "Australia", "AU", -33.8688, 151.2093},
            {"New York", "New York", "NY", "United States", "US", 40.7128, -74.0060},
            {"Los Angeles", "California", "CA", "United States", "US", 34.0522, -118.2437},
            {"São Paulo", "São Paulo", "SP", "Brazil", "BR", -23.5505, -46.6333},
    };
    static final double NEAREST_PLACE_KM = 100;
    static final Pattern FORECAST = Pattern.compile("/forecast/[^/]+/([-+.\\dEe]+),([-+.\\dEe]+)(?:,(-?\\d+))?");

    private final HttpServer server;
    private final String apiKey = UUID.randomUUID().toString().replace("-", "");
    private final Object[] ipPlace; // the place /me answers with, in the shape of a PLACES row

    private WeatherServer(int port, Object[] ipPlace) throws IOException {
        this.ipPlace = ipPlace;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the port (0 = any free port) with Hanoi as the place the IP lookup answers. */
    public static WeatherServer start(int port) throws IOException {
        return start(port, "Hanoi", "Vietnam", "VN", 21.0285, 105.8542);
    }

    /** Starts the stand-in on the port (0 = any free port); /me answers with the given place. */
    public static WeatherServer start(int port, String city, String country, String countryCode,
                                      double latitude, double longitude) throws IOException {
        return new WeatherServer(port, new Object[]{city, city, city, country, countryCode, latitude, longitude});
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    /** The key that type 1 hands out and /me asks for. */
    public String getApiKey() { return apiKey; }

    /** Usage: WeatherServer [port [city country countryCode latitude longitude]] (defaults: 8089, Hanoi). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        System.out.println((args.length < 6 ? start(port)
                : start(port, args[1], args[2], args[3], Double.parseDouble(args[4]), Double.parseDouble(args[5]))).getBaseUrl());
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api.php")) {
                proxy(ex, String.valueOf(query.get("param")));
            } else if (path.equals("/me") && !apiKey.equals(query.get("auth"))) {
                send(ex, query.get("auth") == null ? 401 : 403, json(obj("error", "Missing or invalid auth key")));
            } else if (path.equals("/me")) {
                double lng = (Double) ipPlace[6];
                send(ex, 200, json(obj("ip", ex.getRemoteAddress().getAddress().getHostAddress(),
                        "country_code", ipPlace[4], "country", ipPlace[3], "city", ipPlace[0], "region", ipPlace[1],
                        "latitude", ipPlace[5], "longitude", lng, "timezone", timezone(offsetHours(lng)))));
            } else if (path.equals("/store/apps/developer") && query.containsKey("id")) {
                send(ex, 200, json(obj("moreapp", "market://search?q=pub:" + query.get("id"))));
            } else {
                send(ex, 404, json(obj("error", "Not found: " + path)));
            }
        } catch (RuntimeException e) {
            send(ex, 400, json(obj("error", "Bad request: " + e.getMessage())));
        }
    }

    /** /api.php: param = URL-encoded "version=1&type=T&app_id=...&request=URL"; request is all after the first "request=". */
    private void proxy(HttpExchange ex, String params) throws IOException {
        int at = params.indexOf("request=");
        String request = at < 0 ? "" : params.substring(at + "request=".length());
        Map<String, String> head = parseQuery(at < 0 ? params : params.substring(0, at));
        String type = String.valueOf(head.get("type"));
        if (type.equals("1")) {
            send(ex, 200, apiKey);
        } else if (type.equals("2") || type.equals("5")) {
            // Query options that Dark Sky honours, such as units, lang or exclude, are not read
            // here: every answer is in US units and English and carries every block. The time must
            // be whole UNIX seconds, where Dark Sky also takes a date-time string.
            Matcher m = FORECAST.matcher(request);
            boolean timeMachine = type.equals("5");
            if (!m.find() || timeMachine != (m.group(3) != null)) {
                throw new IllegalArgumentException("forecast request " + request);
            }
            long t = timeMachine ? Long.parseLong(m.group(3)) : System.currentTimeMillis() / 1000;
            send(ex, 200, json(forecast(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), t, timeMachine)));
        } else if (type.equals("4")) {
            Map<String, String> q = parseQuery(request.substring(request.indexOf('?') + 1));
            send(ex, 200, json(geocode(q.get("latlng"), q.get("address"))));
        } else {
            send(ex, 400, json(obj("error", "Unknown type: " + type)));
        }
    }

    // ---------------------------------------------------------------- forecast (Dark Sky shape, US units)

    /** Forecast at time t: next 49 hours and 8 days, or (timeMachine) the 24 hours and the day that contain t. */
    static Map<String, Object> forecast(double lat, double lng, long t, boolean timeMachine) {
        // Dark Sky gives the place's IANA zone name and its real UTC offset, which may be
        // fractional and follows daylight saving. Here both come from the longitude alone, in
        // whole hours with no daylight saving, so Paris (2.35) gets UTC+0 and Mumbai (72.88 / 15 ≈
        // 4.86) gets UTC+5.
        int off = offsetHours(lng);
        long today = Math.floorDiv(t + off * 3600L, 86400) * 86400 - off * 3600L;
        long firstHour = timeMachine ? today : t / 3600 * 3600;
        List<Map<String, Object>> hours = new ArrayList<>(), days = new ArrayList<>();
        for (int i = 0; i < (timeMachine ? 24 : 49); i++) {
            hours.add(point(lat, lng, off, firstHour + i * 3600L));
        }
        for (int i = 0; i < (timeMachine ? 1 : 8); i++) {
            days.add(day(lat, lng, off, today + i * 86400L));
        }
        // The response has only latitude, longitude, timezone, offset, currently, hourly and
        // daily; Dark Sky's minutely block, alerts and flags never appear.
        return obj("latitude", lat, "longitude", lng, "timezone", timezone(off), "offset", off,
                "currently", point(lat, lng, off, t),
                "hourly", block(hours, " throughout the day."),
                "daily", block(days, " this week, with highs up to " + Math.round(stat(days, "temperatureMax", 1)) + "\u00b0F."));
    }

    /** The weather at one instant, from latitude, longitude, season and local hour. */
    static Map<String, Object> point(double lat, double lng, int off, long t) {
        // Values come from a fixed formula of place, season and hour rather than from
        // observations, so the same place and time always give the same weather. Fields Dark Sky
        // also sends, such as windGust and visibility, are left out.
        double h = t / 3600.0;
        double sunHour = ((t + off * 3600L) % 86400 + 86400) % 86400 / 3600.0 + (lng - off * 15) / 15;
        double decl = declination(t, off), sinElev = Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(decl))
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(decl)) * Math.cos(Math.toRadians(15 * (sunHour - 12)));
        double cloud = clamp(0.5 + 0.65 * wave(lat, lng, h, 19, 53), 0, 1);
        double precipProbability = clamp((cloud - 0.6) / 0.4, 0, 1);
        double precipIntensity = precipProbability > 0.25 ? 0.2 * precipProbability * precipProbability : 0;
        double tempC = 28 - 0.35 * Math.abs(lat) + 0.18 * Math.abs(lat) * Math.signum(lat) * decl / 23.44
                + (2.5 + 4 * (1 - cloud)) * Math.cos(2 * Math.PI * (sunHour - 15) / 24)
                + 3 * wave(lat, lng, h, 31, 71) - 2 * precipProbability;
        double humidity = clamp(0.3 + 0.55 * cloud + 0.12 * Math.cos(2 * Math.PI * (sunHour - 5) / 24), 0.1, 0.99);
        double windMph = 2 + 16 * Math.abs(wave(lat, lng, h, 11, 37));
        double g = Math.log(humidity) + 17.62 * tempC / (243.12 + tempC), dewC = 243.12 * g / (17.62 - g); // Magnus
        double apparentC = tempC < 10 ? tempC - 0.2 * windMph : tempC > 26 ? tempC + 8 * (humidity - 0.4) : tempC;
        // precipType is always set here, while Dark Sky leaves it out when precipIntensity is
        // zero.
        String precipType = tempC <= 0 ? "snow" : tempC <= 2 ? "sleet" : "rain";
        String[] look = describe(cloud, precipIntensity, precipType, windMph, humidity, dewC, sinElev > 0);
        return obj("time", t, "summary", look[0], "icon", look[1],
                "precipIntensity", round(precipIntensity, 4), "precipProbability", round(precipProbability, 2),
                "precipType", precipType, "temperature", round(fahrenheit(tempC), 2),
                "apparentTemperature", round(fahrenheit(apparentC), 2), "dewPoint", round(fahrenheit(dewC), 2),
                "humidity", round(humidity, 2), "pressure", round(1013 + 12 * wave(lat, lng, h, 47, 97) - 6 * precipProbability, 1),
                "windSpeed", round(windMph, 2), "windBearing", (long) ((wave(lat, lng, h, 23, 41) + 1) * 180) % 360,
                "cloudCover", round(cloud, 2), "uvIndex", sinElev > 0 ? Math.round(12 * sinElev * (1 - 0.7 * cloud)) : 0L,
                "ozone", round(300 + 30 * Math.sin(Math.toRadians(Math.abs(lat))) + 15 * wave(lat, lng, h, 61, 113), 1));
    }

    /** One local day (from its midnight): extremes and means of its 24 hours, sun and moon. */
    static Map<String, Object> day(double lat, double lng, int off, long midnight) {
        List<Map<String, Object>> hs = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hs.add(point(lat, lng, off, midnight + i * 3600L));
        }
        double decl = declination(midnight + 43200, off);
        // Because of the clamp, polar day and polar night still get sunrise and sunset times, a
        // 24-hour or zero-length daylight. Dark Sky leaves those fields out when the sun does not
        // rise or set.
        double cosH = clamp(-Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(decl)), -1, 1);
        double noon = 12 - (lng - off * 15) / 15, half = Math.toDegrees(Math.acos(cosH)) / 15;
        // moonPhase is the fraction of a mean-length lunar cycle elapsed since a fixed instant,
        // not an astronomical computation.
        double lunation = ((midnight + 43200 - 947182440L) / 86400.0 / 29.530588853) % 1;
        double cloud = stat(hs, "cloudCover", 0), humidity = stat(hs, "humidity", 0), wind = stat(hs, "windSpeed", 0);
        double precipProbability = stat(hs, "precipProbability", 1), precipIntensity = stat(hs, "precipIntensity", 0);
        double minT = stat(hs, "temperature", -1), dew = stat(hs, "dewPoint", 0);
        String precipType = minT <= 32 ? "snow" : minT <= 35.6 ? "sleet" : "rain";
        String[] look = describe(cloud, precipIntensity, precipType, wind, humidity, (dew - 32) * 5 / 9, true);
        return obj("time", midnight, "summary", sentence(look[0]) + " throughout the day.", "icon", look[1],
                "sunriseTime", midnight + Math.round((noon - half) * 3600), "sunsetTime", midnight + Math.round((noon + half) * 3600),
                "moonPhase", round(lunation < 0 ? lunation + 1 : lunation, 2), "precipIntensity", round(precipIntensity, 4),
                "precipProbability", round(precipProbability, 2), "precipType", precipType,
                "temperatureMin", round(minT, 2), "temperatureMax", round(stat(hs, "temperature", 1), 2),
                "apparentTemperatureMin", round(stat(hs, "apparentTemperature", -1), 2),
                "apparentTemperatureMax", round(stat(hs, "apparentTemperature", 1), 2),
                "dewPoint", round(dew, 2), "humidity", round(humidity, 2), "pressure", round(stat(hs, "pressure", 0), 1),
                "windSpeed", round(wind, 2), "windBearing", hs.get(12).get("windBearing"), "cloudCover", round(cloud, 2),
                "uvIndex", (long) stat(hs, "uvIndex", 1), "ozone", round(stat(hs, "ozone", 0), 1));
    }

    /** Dark Sky summary and icon from the computed values. */
    static String[] describe(double cloud, double precipIntensity, String precipType, double windMph, double humidity,
                             double dewC, boolean daytime) {
        String kind = precipType.substring(0, 1).toUpperCase() + precipType.substring(1);
        String[] look = precipIntensity >= 0.01
                ? new String[]{(precipIntensity < 0.03 ? "Light " : precipIntensity < 0.1 ? "" : "Heavy ") + kind, precipType}
                : windMph >= 15 ? new String[]{windMph >= 25 ? "Windy" : "Breezy", "wind"}
                : humidity >= 0.95 ? new String[]{"Foggy", "fog"}
                : cloud < 0.2 ? new String[]{"Clear", daytime ? "clear-day" : "clear-night"}
                : cloud < 0.85 ? new String[]{cloud < 0.5 ? "Partly Cloudy" : "Mostly Cloudy", daytime ? "partly-cloudy-day" : "partly-cloudy-night"}
                : new String[]{"Overcast", "cloudy"};
        if (dewC >= 21 && precipIntensity < 0.01) {
            look[0] = look[0].equals("Clear") ? "Humid" : "Humid and " + look[0];
        }
        return look;
    }

    // ---------------------------------------------------------------- geocoding (Google shape)

    static Map<String, Object> geocode(String latlng, String address) {
        // Unlike Google Geocoding, which resolves any address or coordinate, this knows only the
        // PLACES table. A reverse lookup gives at most the one nearest row within
        // NEAREST_PLACE_KM, so a point far from these cities gets ZERO_RESULTS. An address matches
        // only when its text starts the formatted name or one of its words: "york" finds "New
        // York, United States", while "Manhattan" finds nothing.
        List<Object> results = new ArrayList<>();
        if (latlng != null) {
            String[] ll = latlng.split(",");
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            Object[] nearest = PLACES[0];
            for (Object[] p : PLACES) {
                nearest = distanceKm(lat, lng, p) < distanceKm(lat, lng, nearest) ? p : nearest;
            }
            if (distanceKm(lat, lng, nearest) <= NEAREST_PLACE_KM) {
                results.add(geocodeResult(nearest));
            }
        } else if (address != null && !address.trim().isEmpty()) {
            for (Object[] p : PLACES) { // the whole name, or one of its words, starts with the query
                if ((" " + plain(formatted(p)).replaceAll("[^a-z0-9]+", " ")).contains(" " + plain(address).trim())) {
                    results.add(geocodeResult(p));
                }
            }
        }
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    static Map<String, Object> geocodeResult(Object[] p) {
        // Each result has only the locality, first-level region and country components, no
        // place_id, and always APPROXIMATE as its location_type. Google may return several results
        // with finer components.
        List<Object> components = Arrays.<Object>asList(
                obj("long_name", p[0], "short_name", p[0], "types", Arrays.asList("locality", "political")),
                obj("long_name", p[1], "short_name", p[2], "types", Arrays.asList("administrative_area_level_1", "political")),
                obj("long_name", p[3], "short_name", p[4], "types", Arrays.asList("country", "political")));
        return obj("formatted_address", formatted(p), "address_components", components,
                "geometry", obj("location", obj("lat", p[5], "lng", p[6]), "location_type", "APPROXIMATE"),
                "types", Arrays.asList("locality", "political"));
    }

    static String formatted(Object[] p) { return p[0] + (p[0].equals(p[1]) ? "" : ", " + p[1]) + ", " + p[3]; }

    // ---------------------------------------------------------------- helpers

    /** The place's time zone: whole hours from the longitude, named the IANA way ("Etc/GMT-7" is UTC+7). */
    static int offsetHours(double lng) { return (int) Math.max(-12, Math.min(14, Math.round(lng / 15))); }

    static String timezone(int offset) { return offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset); }

    /** The sun's declination in degrees on the local day of t. */
    static double declination(long t, int off) {
        int dayOfYear = Instant.ofEpochSecond(t).atOffset(ZoneOffset.ofHours(off)).getDayOfYear();
        return 23.44 * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365);
    }

    /** A smooth deterministic swing in [-1, 1] that differs by place and drifts with the hours. */
    static double wave(double lat, double lng, double hours, double a, double b) {
        return Math.sin(hours / a + lat * 0.31 + lng * 0.17) * Math.cos(hours / b - lng * 0.23 + lat * 0.11);
    }

    /** Distance to a PLACES row (flat-earth approximation, good enough at city scale). */
    static double distanceKm(double lat, double lng, Object[] p) {
        double x = Math.toRadians((Double) p[6] - lng) * Math.cos(Math.toRadians((lat + (Double) p[5]) / 2));
        return 6371 * Math.hypot(x, Math.toRadians((Double) p[5] - lat));
    }

    static double fahrenheit(double c) { return c * 9 / 5 + 32; }

    static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    static double round(double v, int places) { return Math.round(v * Math.pow(10, places)) / Math.pow(10, places); }

    /** The mean (sign 0), the largest (sign 1) or the smallest (sign -1) value of key over the points. */
    static double stat(List<Map<String, Object>> points, String key, int sign) {
        double sum = 0, best = Double.NEGATIVE_INFINITY;
        for (Map<String, Object> p : points) {
            double v = ((Number) p.get(key)).doubleValue();
            sum += v;
            best = Math.max(best, sign * v);
        }
        return sign == 0 ? sum / points.size() : sign * best;
    }

    /** An hourly or daily block: the summary and icon of its most frequent weather, and its data. */
    static Map<String, Object> block(List<Map<String, Object>> data, String ending) {
        Map<Object, Integer> counts = new HashMap<>();
        Map<String, Object> common = data.get(0);
        for (Map<String, Object> p : data) {
            counts.merge(p.get("summary"), 1, Integer::sum);
            common = counts.get(p.get("summary")) > counts.get(common.get("summary")) ? p : common;
        }
        String summary = String.valueOf(common.get("summary")).replace(" throughout the day.", "");
        return obj("summary", sentence(summary) + ending, "icon", common.get("icon"), "data", data);
    }

    static String sentence(String summary) { return summary.charAt(0) + summary.substring(1).toLowerCase(); }

    /** A JSON object from key, value, key, value, ... */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** Lower case without accents, for matching place names. */
    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.indexOf('=') > 0) {
                m.put(pair.substring(0, pair.indexOf('=')), decode(pair.substring(pair.indexOf('=') + 1)));
            }
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON of maps, lists, strings and numbers; non-ASCII is escaped so any charset reads it. */
    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner members = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                members.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
            }
            return members.toString();
        } else if (o instanceof List) {
            StringJoiner items = new StringJoiner(",", "[", "]");
            for (Object item : (List<?>) o) {
                items.add(json(item));
            }
            return items.toString();
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
