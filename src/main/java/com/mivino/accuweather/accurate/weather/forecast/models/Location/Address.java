/*
 * Serializable saved address holding an id, a Geometry, a formatted address string, country and
 * city, plus two flags: one marks the entry as an ad view, the other as the current address. The
 * no-argument constructor leaves geometry and formatted_address null and id at 0. The two-argument
 * constructor sets only the address text and the ad flag.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.Location;

import java.io.Serializable;

public class Address implements Serializable {
  private int id;
  private Geometry geometry;
  private String formatted_address;
  private boolean isAdView = false;
  public boolean isCurrentAddress = false;

  public String country = "";
  public String city = "";


  public Address() {}

  public Address(String address, boolean isAd) {
    formatted_address = address;
    isAdView = isAd;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public boolean isAdView() {
    return isAdView;
  }

  public void setAdView(boolean adView) {
    isAdView = adView;
  }

  public String getFormatted_address() {
    return formatted_address;
  }

  public void setFormatted_address(String formatted_address) {
    this.formatted_address = formatted_address;
  }

  public Geometry getGeometry() {
    return geometry;
  }

  public void setGeometry(Geometry geometry) {
    this.geometry = geometry;
  }
}
