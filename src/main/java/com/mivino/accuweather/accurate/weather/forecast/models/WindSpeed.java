/*
 * Enumerates wind-speed units, and each constant carries a string equal to its own name. getList
 * maps every constant to a display label with WeatherUtils.getUnitLabel in declaration order, so
 * index 1 is Kmh, the unit AppSettings uses by default.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
  Mph("Mph"),
  Kmh("Kmh"),
  Ms("Ms"),
  Knot("Knot"),
  Fts("Fts");

  protected String value;

  public String getValue() {
    return value;
  }

  private WindSpeed(String value) {
    this.value = value;
  }

  public static List<String> getList(Context context) {
    List<String> listItems = new ArrayList<>();
    for (WindSpeed w : WindSpeed.values()) {
      listItems.add(WeatherUtils.getUnitLabel(context, w));
    }

    return listItems;
  }
}
