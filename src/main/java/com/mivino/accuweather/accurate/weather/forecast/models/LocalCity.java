/*
 * Serializable record of a city: display and search names, city and country, coordinates and a
 * selected flag, all empty, zero or false by default.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
  public String address_name = "";
  public String search_name = "";
  public String city_name = "";
  public String country_name = "";
  public double latitude = 0;
  public double longitude = 0;
  public boolean selected = false;
}
