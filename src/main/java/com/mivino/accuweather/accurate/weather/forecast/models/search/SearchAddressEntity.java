/*
 * Serializable search result holding an address name, a country name and coordinates, all empty or
 * zero by default.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
  public String address_name = "";
  public String country_name = "";
  public double latitude = 0;
  public double longitude = 0;
}
