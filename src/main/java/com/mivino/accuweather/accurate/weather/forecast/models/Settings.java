/*
 * Serializable set of display and notification switches, all false by default: not 12-hour time,
 * not Fahrenheit, and every screen and notification feature off.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

import java.io.Serializable;

public class Settings implements Serializable {
  public boolean isTimeFormat12 = false;
  public boolean isTemperatureF = false;
  public boolean isLockScreen = false;
  public boolean isDailyNotification = false;
  public boolean isOngoingNotification = false;
}
