/*
 * Carries the city, country and coordinates of the IP-location answer, filled by Gson; missing
 * numbers read as 0 and missing text as null.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

/**
 * The IP-location answer; field names are its JSON names.
 */
public class LocationNetwork {
  private String city;
  private String country;
  private double latitude;
  private double longitude;

  public String getCity() {
    return city;
  }

  public String getCountry() {
    return country;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
