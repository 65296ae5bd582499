/*
 * Keeps an ongoing status-bar notification showing the temperature for the first saved address.
 * Each intent runs updateNotification on the IntentService worker thread, which shows cached
 * weather at once and returns if that data is under fifteen minutes old. Otherwise it starts a
 * network fetch and spins until onSuccess, onError or onErrorResponse clears fetchInProgress.
 * onSuccess parses the reply into currentWeather, redraws through showNotification and saves the
 * entity with a fresh timestamp. The fields address, formattedAddress and currentWeather are
 * shared between updateNotification and the callbacks, so showNotification draws whatever they
 * last held.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.WeatherLoader;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class NotificationService extends IntentService implements Response.ErrorListener, DataListener {

    /**
     * Last entity loaded from storage or parsed from a reply; showNotification reads it and does
     * nothing while it is null.
     */
    private WeatherEntity currentWeather;
    private Address address = new Address();
    private String formattedAddress;
    /**
     * Volatile so that a write from a callback on another thread is seen by the wait loop in
     * updateNotification.
     */
    private volatile boolean fetchInProgress = false;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateNotification();
    }

    public void updateNotification() {
        // Reset first so an address from an earlier intent cannot survive when the saved list is
        // now empty; null then cancels the notification.
        address = null;
        List<Address> addressList = ApplicationModules.getAddressList(this);
        if (addressList != null && !addressList.isEmpty())
            address = addressList.get(0);

        if (address == null) {
            // Same id that showNotification passes to notify, so this removes the notification it
            // posted.
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        } else if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double currentLatitude = address.getGeometry().getLocation().getLat();
            double currentLongitude = address.getGeometry().getLocation().getLng();
            currentWeather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            if (currentWeather != null) {
                // Shown before the age check so cached values appear at once, even when a refetch
                // follows.
                showNotification();
                long age = System.currentTimeMillis() - currentWeather.getUpdatedTime();
                // 900000 ms; data stamped ten minutes ago gives age 600000, which is below it, so
                // the cached copy is used and no request is sent.
                long fifteenMinutes = 15 * 60 * 1000;
                if (age < fifteenMinutes) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(currentWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            if (WeatherUtils.isNetworkAvailable(this)) {
                this.fetchInProgress = true;
                // The reply comes back through onSuccess or one of this service's error callbacks,
                // each of which clears fetchInProgress.
                new WeatherLoader(RequestType.NOTIFI_TEMP_WEATHER, this).fetchWeatherData(currentLatitude, currentLongitude, -1);
            }

            // Block the worker thread until one of the callbacks clears the flag
            while (this.fetchInProgress) {
            }
        }
    }

    @TargetApi(16)
    public void showNotification() {
        // With the ongoing-notification preference off, any shown notification is removed instead
        // of redrawn.
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }
        if (currentWeather != null) {
            Currently mCurrently = currentWeather.getCurrently();
            // Stored as a string: only "true", in any case, selects Fahrenheit; a missing value
            // parses as false and gives Celsius.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            int currentTemp;
            String stringTemp;
            if (isFahrenheit) {
                // The stored temperature is in Fahrenheit, which is why only the Celsius branch
                // converts it.
                currentTemp = (int) Math.round(mCurrently.getTemperature());
                stringTemp = currentTemp + "\u00B0F" + " (" + WeatherUtils.getLocalizedSummary(mCurrently.getSummary(), this) + ")";
                // Runs after stringTemp is built, so only the icon level changes: -130..-1 map to
                // 141..270, e.g. -5 becomes 145, keeping negative readings distinct from positive
                // ones.
                if (-130 <= currentTemp && currentTemp <= -1)
                    currentTemp = 140 - currentTemp;
            } else {
                currentTemp = (int) Math.round(WeatherUtils.convertFahrenheitToCelsius(mCurrently.getTemperature()));
                stringTemp = currentTemp + "\u00B0C" + " (" + WeatherUtils.getLocalizedSummary(mCurrently.getSummary(), this) + ")";
                // Same remap for Celsius: -60..-1 map to 61..120, e.g. -3 becomes 63.
                if (-60 <= currentTemp && currentTemp <= -1)
                    currentTemp = 60 - currentTemp;
            }

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

            Notification.Builder builder = new Notification.Builder(this);
            // The second argument of setSmallIcon is the drawable level, which picks the number
            // shown in the status-bar icon.
            if (isFahrenheit)
                builder.setSmallIcon(R.drawable.temp_image_f, currentTemp);
            else
                builder.setSmallIcon(R.drawable.temp_image_c, currentTemp);
            builder.setAutoCancel(true);
            builder.setContentIntent(contentIntent);
            builder.setContent(remoteViews);
            builder.setOngoing(true);

            // Defaults to 24-hour time and is replaced when the 12-hour preference is set.
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (this.is12HourFormat())
                time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            int res_weather_notif = WeatherUtils.getWeatherIconResource(mCurrently.getSummary(), mCurrently.getIcon());

            remoteViews.setTextViewText(R.id.tv_temperature_second, stringTemp);
            remoteViews.setTextViewText(R.id.tv_address_second, this.formattedAddress);
            remoteViews.setImageViewResource(R.id.iv_large_weather, res_weather_notif);
            remoteViews.setImageViewResource(R.id.iv_small_weather, res_weather_notif);
            remoteViews.setTextViewText(R.id.tv_time_system, time);

            Notification notification1 = builder.build();
            // Assigning the flags replaces those the builder set, including auto-cancel, so the
            // notification stays after a tap and cannot be swiped away.
            notification1.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id makes each call replace the previous notification rather than add
            // another.
            notificationManager.notify(1122, notification1);
        }
    }

    public boolean is12HourFormat() {
        // Parsed the same way as the temperature unit: anything but "true" means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String addressId) {
        // Other request types are ignored, but the flag below is still cleared so the wait loop
        // ends.
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            this.currentWeather = WeatherUtils.parseWeatherEntity(response);
            // Drawn before the timestamp is set; a failed parse leaves currentWeather null, and
            // showNotification then leaves the notification as it was.
            showNotification();

            if (currentWeather != null) {
                // This stamp is what the fifteen-minute check in updateNotification reads on the
                // next run.
                currentWeather.setUpdatedTime(System.currentTimeMillis());
                if (null != address) {
                    currentWeather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), currentWeather);
                }
            }
        }
        // Cleared on every path, releasing the worker thread held in updateNotification.
        this.fetchInProgress = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request still releases the wait loop; the notification keeps the cached
        // content.
        this.fetchInProgress = false;
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        this.fetchInProgress = false;
    }
}
