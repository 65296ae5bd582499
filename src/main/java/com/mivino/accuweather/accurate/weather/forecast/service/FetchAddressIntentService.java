/*
 * Turns a location passed in the intent into an address string and sends it to the ResultReceiver
 * from the same intent. The result is either code 0 with the address or code 1 with "No address
 * found". It asks Geocoder for one address, joins its lines into a full form and a short form, and
 * delivers the form chosen by WeatherUtils.isFullAddressEnabled. Both forms are stored in
 * AddressCache, keyed by coordinates rounded to four decimals. When the geocoder finds nothing or
 * throws, fetchCachedAddress answers from that cache instead.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.mivino.accuweather.accurate.weather.forecast.models.GeoPlace;
import com.mivino.accuweather.accurate.weather.forecast.utils.AddressCache;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
  protected ResultReceiver resultReceiver;

  public FetchAddressIntentService() {
    super("FetchAddressIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;

    try {
      Location location = intent.getParcelableExtra("com.mivino.accuweather.accurate.weather.forecast.LOCATION_DATA_EXTRA");

      try {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Read before geocoding because every deliverResult call, including the cached fallback,
        // sends through this field.
        resultReceiver = intent.getParcelableExtra("com.mivino.accuweather.accurate.weather.forecast.RECEIVER");

        List<Address> addresses = null;

        // Geocoder I/O and argument errors leave addresses null, which leads to the cache lookup
        // below.
        try {
          addresses =
              geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException ioException) {
        } catch (IllegalArgumentException illegalArgumentException) {
        }
        // Rounds to at most four decimals, for example 21.028511 becomes "21.0285", so nearby
        // fixes share one cache key.
        DecimalFormat df = new DecimalFormat("#.####");

        // Handle case where no address was found.
        if (addresses == null || addresses.size() == 0) {
          fetchCachedAddress(location);
        } else {
          Address address = addresses.get(0);
          ArrayList<String> addressFragments = new ArrayList<>();
          ArrayList<String> shortAddressFragments = new ArrayList<>();
          try {
            // If reading a line throws, the lines already collected are kept.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
              addressFragments.add(address.getAddressLine(i));
            }
          } catch (Exception e) {
          }

          // The short form is the last two lines, so street, city and country give "city,
          // country". With two lines or fewer it stays empty.
          if (addressFragments.size() > 2) {
            shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
            shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
          }

          String fullAddressResult = TextUtils.join(", ", addressFragments);
          String shortAddressResult = TextUtils.join(", ", shortAddressFragments);
          if (!WeatherUtils.isFullAddressEnabled(this)) {
            deliverResult(0, shortAddressResult);
          } else {
            deliverResult(0, fullAddressResult);
          }

          GeoPlace geoPlace = new GeoPlace();
          geoPlace.latitude = df.format(location.getLatitude());
          geoPlace.longitude = df.format(location.getLongitude());
          geoPlace.full_address_name = fullAddressResult;
          geoPlace.short_address_name = shortAddressResult;
          AddressCache.saveAddress(this, geoPlace);
        }
      } catch (Exception e) {
        // Any other exception during geocoding or result handling falls back to the cached
        // address.
        fetchCachedAddress(location);
      }
    } catch (Exception e) {
    }
  }

  private void fetchCachedAddress(Location location) {
    DecimalFormat df = new DecimalFormat("#.####");
    // Uses the same four-decimal keys as the save path, so a hit needs a fix that rounds to a
    // saved one.
    GeoPlace address = AddressCache.getCachedAddress(this,
        df.format(location.getLatitude()),
        df.format(location.getLongitude()));
    if (address != null) {
      if (!WeatherUtils.isFullAddressEnabled(this)) {
        deliverResult(0, address.short_address_name);
      } else {
        deliverResult(0, address.full_address_name);
      }
    } else {
      // Code 1 marks failure; every success path sends 0.
      deliverResult(1, "No address found");
    }
  }

  /**
   * Sends a resultCode and message to the receiver.
   */
  private void deliverResult(int resultCode, String message) {
    Bundle bundle = new Bundle();
    bundle.putString("com.mivino.accuweather.accurate.weather.forecast.RESULT_DATA_KEY", message);
    resultReceiver.send(resultCode, bundle);
  }
}
