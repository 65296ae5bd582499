/*
 * Is the root of one forecast as Gson reads it, holding the now, hourly and daily blocks beside
 * the zone data. Only the two app fields have setters, so the caller stamps the place and fetch
 * time after parsing.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.weather;

/**
 * A forecast as the weather server sends it (Dark Sky format, US units), read by Gson, so field
 * names are the JSON names. addressFormatted and updatedTime are the app's own: the place the
 * forecast was fetched for and when (ms).
 */
public class WeatherEntity {
    /**
     * The zone name as the server gives it; offset holds the number of hours.
     */
    private String timezone;
    /**
     * Hours from UTC; the JSON number is kept as text and read with Float.parseFloat.
     */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private String addressFormatted;
    /**
     * 0 until setUpdatedTime is called.
     */
    private long updatedTime;

    public WeatherEntity() {
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
