/*
 * Wraps the point of a geocoding result; Gson uses the empty constructor, and the other builds one
 * by hand.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * The geocoding answer's "geometry"; only its "location" is kept.
 */
public class Geometry implements Serializable {
  private Location location;

  public Geometry() {}

  public Geometry(Location location) {
    this.location = location;
  }

  public Location getLocation() {
    return location;
  }
}
