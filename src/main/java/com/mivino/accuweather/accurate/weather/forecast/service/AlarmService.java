/*
 * Posts a weather notification once a day at a requested hour. onHandleIntent accepts an intent
 * only in the first five minutes of its HOUR_OF_DAY extra, and only once per day and hour, tracked
 * by a date-and-hour flag. fetchWeather then picks an address and shows the cached weather at
 * once. When that data is missing or older than fifteen minutes and the network is up, it requests
 * fresh data through WeatherLoader. onSuccess parses the reply, shows the notification again and
 * caches the data under the address id, with the fields weather, locationName and address carrying
 * state between the calls.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.Preference;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, DataListener {

  /**
   * The last weather read from the cache or parsed from the network; showWeatherNotification posts
   * nothing while it is null.
   */
  private WeatherEntity weather;
  private String        locationName;
  /**
   * The address for the current fetch. fetchWeather resets it to null first, and onSuccess needs
   * it to cache the reply.
   */
  private Address       address     = new Address();

  public AlarmService() {
    super("AlarmService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    if (intent.getExtras() == null) return;
    // Without an HOUR_OF_DAY extra there is no target hour, so the intent is ignored.
    if (!intent.getExtras().containsKey("HOUR_OF_DAY")) return;

    int hour = intent.getExtras().getInt("HOUR_OF_DAY");
    int currentHour = Integer.parseInt(
        UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
    int currentMinute = Integer.parseInt(
        UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
    DebugLog.loge("hour: " + hour);
    DebugLog.loge("currentHour: " + currentHour);
    DebugLog.loge("currentMinutes: " + currentMinute);

    // The flag is the day in dd/MM/yyyy, a space and the hour, for example a day string followed
    // by " 7". This lets each hour fire at most once per day.
    String dateFlag = UtilsLib.getDateTime(System.currentTimeMillis(),
        "dd/MM/yyyy") + " " + hour;
    // Example for hour 7: a delivery at 07:03 stores the flag and fetches. A second delivery at
    // 07:04 finds the same flag and stops, and one at 07:06 is outside the five-minute window.
    if (hour == currentHour && currentMinute <= 5 && !SharedPreference.getString(this,
        "com.mivino.accuweather.accurate.weather.forecast.DAILY_NOTIFICATION_FLAG", "").equals(dateFlag)) {
      SharedPreference.setString(this,
          "com.mivino.accuweather.accurate.weather.forecast.DAILY_NOTIFICATION_FLAG", dateFlag);
      fetchWeather();
    }

  }

  private void showWeatherNotification() {
    Intent myIntent = new Intent(this, MainActivity.class);
    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (weather != null) {
      Currently currently = weather.getCurrently();
      // The model holds Fahrenheit. The Celsius text is the default and is replaced by the raw
      // Fahrenheit value when KEY_FAHRENHEIT_TEMPERATURE parses as true.
      double temp = WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature());
      String tempC =
          Math.round(temp) + "\u00b0C (" + WeatherUtils.getLocalizedSummary(
              currently.getSummary(), this) + ")";
      String tempMark = tempC;

      boolean isFahrenheit =
          Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
      if (isFahrenheit) {
        tempMark =
            Math.round(currently.getTemperature()) + "\u00b0F (" + WeatherUtils
                .getLocalizedSummary(currently.getSummary(), this) + ")";
      }

      int iconType = WeatherUtils.getWeatherIconRes(currently.getIcon());

      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationCompat.Builder mBuilder =
          new NotificationCompat.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT))
              .setContentTitle(locationName)
              .setContentText(tempMark)
              .setDefaults(Notification.DEFAULT_ALL)
              .setSmallIcon(iconType);

      Notification notification = mBuilder.build();
      // Assigning flags replaces any the builder set and leaves only auto-cancel, so tapping the
      // notification dismisses it.
      notification.flags = Notification.FLAG_AUTO_CANCEL;
      // The fixed id 1100 is also the one cancelled in fetchWeather, so each post replaces the
      // previous notification.
      notificationManager.notify(1100, notification);
    }
  }

  private void fetchWeather() {
    boolean isLocationGPS = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
    Type type = new TypeToken<Address>() {
    }.getType();
    address = null;

    // In GPS mode the saved current-location address is used; otherwise the first saved address is
    // used.
    if (isLocationGPS) {
      address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
    } else if (Preference.getAddressList(this) != null
        && Preference.getAddressList(this).size() != 0) {
      address = Preference.getAddressList(this).get(0);
    }

    // With no address, any earlier notification is cancelled and nothing is fetched.
    if (address == null) {
      NotificationManagerCompat.from(this).cancel(1100);
    }

    if (address != null
        && address.getGeometry() != null
        && address.getGeometry().getLocation() != null) {
      locationName = address.getFormatted_address();
      double lat = address.getGeometry().getLocation().getLat();
      double lng = address.getGeometry().getLocation().getLng();

      String addressId = ApplicationModules.getAddressId(address);
      weather = ApplicationModules.getInstants().getWeatherData(this, addressId);
      // Cached data is shown before the age check, so even stale data appears at once and a
      // successful request replaces it later.
      showWeatherNotification();
      // 900000 ms is fifteen minutes; cached data younger than that ends the run without a
      // request.
      if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) < 900000) {
        DebugLog.loge("\nUse data in DB"
            + " - "
            + "Data updated: "
            + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
        return;
      } else {
        if (WeatherUtils.isNetworkAvailable(this)) {
          WeatherLoader weatherLoader = new WeatherLoader(RequestType.NOTIFI_WEATHER, this);
          weatherLoader.fetchWeatherData(lat, lng, 0);
        }
      }
    }
  }

  /**
   * Callback
   */
  @Override
  public void onErrorResponse(VolleyError error) {

  }

  @Override
  public void onSuccess(RequestType requestType, String result, String locationKey) {
    // Only NOTIFI_WEATHER replies are handled. The timestamp set below makes later cache reads
    // treat this data as fresh for fifteen minutes.
    if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
      weather = WeatherUtils.parseWeatherEntity(result);
      showWeatherNotification();
      if (weather != null) {
        weather.setUpdatedTime(System.currentTimeMillis());
        if (address != null) {
          weather.setAddressFormatted(address.getFormatted_address());
          ApplicationModules.getInstants()
              .saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
        }
      }
    }
  }

  @Override
  public void onError(RequestType requestType, int stateCode, String statusMsg) {

  }

}
