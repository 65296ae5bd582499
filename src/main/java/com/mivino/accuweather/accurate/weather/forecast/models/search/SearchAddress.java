/*
 * Serializable search response: a list of result entities, which is null until assigned, and a key
 * string.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
  public List<SearchAddressEntity> results;
  public String key = "";
}
