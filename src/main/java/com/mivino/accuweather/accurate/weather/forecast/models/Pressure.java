/*
 * Enumerates pressure units, and each constant carries a string equal to its own name. getList
 * maps every constant to a display label with WeatherUtils.getUnitLabel in declaration order, so
 * list index i matches ordinal i; for example, index 2 is hPa.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
  mmHg("mmHg"),
  inHg("inHg"),
  hPa("hPa"),
  mbar("mbar");

  protected String value;

  public String getValue() {
    return value;
  }

  private Pressure(String value) {
    this.value = value;
  }

  public static List<String> getList(Context context) {
    List<String> listItems = new ArrayList<>();
    for (Pressure p : Pressure.values()) {
      listItems.add(WeatherUtils.getUnitLabel(context, p));
    }

    return listItems;
  }
}
