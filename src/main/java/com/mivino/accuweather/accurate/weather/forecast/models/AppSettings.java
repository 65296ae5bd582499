/*
 * Pairs a temperature unit and a wind-speed unit, both kept as plain strings.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

public class AppSettings {
  public String temperature = "C";
  /**
   * The default is the enum constant name "Kmh", because WindSpeed does not override toString.
   */
  public String windSpeed = WindSpeed.Kmh.toString();

  public AppSettings(String temperature, String windSpeed) {
    this.temperature = temperature;
    this.windSpeed = windSpeed;
  }
}
