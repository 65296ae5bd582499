/*
 * Holds one latitude and longitude pair, filled by Gson or by the two-argument constructor; both
 * stay 0 when the answer omits them.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * A point as the geocoding answer gives it in geometry.location: "lat" and "lng" in degrees.
 */
public class Location implements Serializable {
  private double lat;
  private double lng;

  public Location() {}

  public Location(double lat, double lng) {
    this.lat = lat;
    this.lng = lng;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }
}
