/*
 * Turns a single fused-location fix into a saved current address and tells the rest of the app by
 * broadcast. Each start connects a Google Play services client. Once connected, it requests one
 * high-accuracy update, stores the fix in lastLocation and hands it to FetchAddressIntentService,
 * whose answer comes back through AddressResultReceiver. When that lookup returns no text or an
 * error code, a network geocode request runs instead and its reply arrives in onSuccess. Both
 * paths save an Address under KEY_OBJECT_ADDRESS, broadcast the location-service action and may
 * schedule the notification alarm; failures broadcast the same action with DETECT_LOCATION set to
 * false.
 */
package com.mivino.accuweather.accurate.weather.forecast.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.NetworkClient;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.mivino.accuweather.accurate.weather.forecast.request.UrlBuilder;
import com.mivino.accuweather.accurate.weather.forecast.utils.AddressCache;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.models.CurrentLocation.AddressLocation;
import com.mivino.accuweather.accurate.weather.forecast.models.CurrentLocation.Components;
import com.mivino.accuweather.accurate.weather.forecast.models.CurrentLocation.CurrentLocation;
import com.mivino.accuweather.accurate.weather.forecast.models.GeoPlace;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Geometry;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance is both the Play services connection listener and the listener for the geocode
 * request, so every step of a lookup comes back to this object.
 */
public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, DataListener {
    /**
     * Most recent fix, which both address paths read for coordinates; AddressResultReceiver drops
     * any result that arrives while this is null.
     */
    protected Location lastLocation;
    /**
     * Set by fetchAddress and cleared when AddressResultReceiver gets a result; while it is set,
     * each new connection in onConnected starts the lookup again.
     */
    protected boolean addressRequested = false;
    private Context context;
    private GoogleApiClient apiClient;
    private AddressResultReceiver addressResultReceiver;
    /**
     * Reacts to location-provider changes: with GPS on it reconnects to get a new fix, otherwise
     * it reruns the address lookup for the last fix, if there is one.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectApiClient();
            } else {
                retryAddressFetch();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // onCreate runs on the main thread, so this Handler delivers FetchAddressIntentService
        // results on the main looper.
        addressResultReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();
        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Leaves apiClient null when Play services report anything but SUCCESS; callers check for null
     * before connecting.
     */
    protected synchronized void buildApiClient() {
        try {
            int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (availability == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this) // connection callbacks
                        .addOnConnectionFailedListener(this) // connection failure listener
                        .addApi(LocationServices.API). // location services api
                        build();
            }
        } catch (Exception ex) {
            // A failure to build is reported with the plain location-service broadcast. apiClient
            // stays null, so the next connectApiClient tries the build again.
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    private void connectApiClient() {
        // Disconnecting first makes every call open a fresh connection, so onConnected runs again
        // and issues a new single-update request.
        disconnectApiClient();
        if (apiClient == null) {
            buildApiClient(); // initialize api client
        }
        // Still null when Play services are unavailable, and then no location is requested at all.
        if (apiClient != null) {
            apiClient.connect(); //call location services
        }
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call reconnects, which leads to a new location request and, through
        // onConnected, possibly a new address lookup.
        connectApiClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering comes first so that provider changes cannot reconnect the client while the
        // service is being torn down.
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                    // setNumUpdates(1) ends the request after one fix, so each connection gives at
                    // most one onLocationChanged call. The interval is 180000 ms (3 min) and the
                    // fastest interval is 30000 ms (30 s).
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(180000L);
                    mLocationRequest.setFastestInterval(30000L);
                    mLocationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
                } else
                    DebugLog.loge("Location permission not granted");
                // Runs even without permission, so a pending lookup uses whatever lastLocation
                // already holds. Exceptions from either step are swallowed.
                if (addressRequested) {
                    fetchAddress();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Both fine and coarse must be granted.
     */
    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int fineLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION");
        int coarseLocation = android.support.v4.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        return fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client; when it connects again, it passes through onConnected once
        // more.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // Reported with the plain location-service broadcast, without the DETECT_LOCATION extra
        // that sendLocationFailure adds.
        disconnectApiClient();
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored. A non-null fix replaces lastLocation before the lookup, so
        // FetchAddressIntentService receives it.
        if (location != null) {
            lastLocation = location;
            fetchAddress();
        }
    }

    private void retryAddressFetch() {
        if (lastLocation != null)
            fetchAddress();
    }

    /**
     * Returns false when getting or querying the LocationManager throws, so an error counts the
     * same as GPS being off.
     */
    public boolean isGpsEnabled() {
        boolean locationStatus = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {

        }
        return locationStatus;
    }

    //request the address by coordinates when FetchAddressIntentService fails to get it
    private void requestAddressFromLatLng(double lat, double lng) {
        try {
            // Without a network the method does nothing, so no failure broadcast is sent and the
            // lookup just ends.
            if (WeatherUtils.isNetworkAvailable(this)) {
                String url = UrlBuilder.buildGeocodeLatLngUrl(lat, lng);
                // The reply reaches onSuccess or onError tagged RequestType.ADDRESS_DETAILS, which
                // is how those callbacks pick out this request.
                new NetworkClient().sendRequestWithCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        sendLocationFailure();
    }

    @Override
    public void onSuccess(final RequestType requestType, String response, String tag) {
        // Null or empty responses and other request types are ignored without any broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            CurrentLocation currentLocation = parseCurrentLocation(response);
            // A response that Gson cannot parse makes parseCurrentLocation return null, and that
            // is handled the same as an empty result list.
            if (currentLocation == null || currentLocation.getResults().isEmpty()) {
                sendLocationFailure();
            } else {
                try {
                    // Only the first geocode result is used.
                    String addressLocation = currentLocation.getResults().get(0).getFormatted_address();
                    String shortAddress = formatAddress(currentLocation.getResults().get(0));
                    // The full formatted address is kept only while the full-address setting is
                    // on; otherwise the state/country text from formatAddress replaces it.
                    if (!WeatherUtils.isFullAddressEnabled(context)) {
                        addressLocation = shortAddress;
                    }
                    Address address = new Address();
                    // Coordinates come from lastLocation, not from the geocode response, so the
                    // saved address carries the fix that was looked up.
                    Geometry geom = new Geometry(new com.mivino.accuweather.accurate.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    address.setFormatted_address(addressLocation);
                    address.setGeometry(geom);
                    address.isCurrentAddress = true;
                    // The address is saved before onAddressSaved and the broadcast, so receivers
                    // that read KEY_OBJECT_ADDRESS see the new value.
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    onAddressSaved();
                    Intent intent = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(intent);

                    // Rounds coordinates to at most four decimals for the cache: 48.858370 becomes
                    // "48.8584", and 2.29 stays "2.29".
                    DecimalFormat df1 = new DecimalFormat("#.####");
                    GeoPlace place = new GeoPlace();
                    place.latitude = df1.format(lastLocation.getLatitude());
                    place.longitude = df1.format(lastLocation.getLongitude());
                    place.full_address_name = addressLocation;
                    place.short_address_name = shortAddress;
                    AddressCache.saveAddress(this, place);
                } catch (Exception ex) {
                    // Any exception here, such as a null lastLocation, is reported as a failed
                    // lookup.
                    sendLocationFailure();
                }
            }
        }
    }


    private String formatAddress(AddressLocation currentAddress) {
        if (currentAddress == null) {
            return "";
        }

        try {
            // Builds "<state>, <country>" from the components typed administrative_area_level_1
            // and country, in component order. For example, [Paris locality, Île-de-France state,
            // France country] gives "Île-de-France, France"; with no matching components the
            // result is "".
            StringBuilder locationNow = new StringBuilder();
            ArrayList<Components> addressComponents = currentAddress.address_components;
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1")) {
                    locationNow.append(addressComponents.get(i).long_name);
                }
                if (addressComponents.get(i).types.contains("country")) {
                    locationNow.append(", ").append(addressComponents.get(i).long_name);
                }
            }
            return locationNow.toString().trim();
        } catch (Exception ex) {
            // On any exception, such as a null component list, the full formatted address is
            // returned instead.
            DebugLog.loge(ex);
            return currentAddress.getFormatted_address();
        }
    }

    @Override
    public void onError(final RequestType requestType, int errorCode, String errorMsg) {
        if (requestType == RequestType.ADDRESS_DETAILS)
            sendLocationFailure();
    }

    private void sendLocationFailure() {
        // The DETECT_LOCATION=false extra is what tells this failure apart from the success
        // broadcast, which uses the same action with no extras.
        Intent intent = new Intent("com.droidteam.weather.location.service");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    private CurrentLocation parseCurrentLocation(String response) {
        CurrentLocation pojo = null;
        try {
            Type type = new com.google.gson.reflect.TypeToken<CurrentLocation>() {
            }.getType();
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Malformed JSON throws inside the try, and parseCurrentLocation then returns null.
            JsonObject json = gson.fromJson(response, JsonObject.class);
            pojo = gson.fromJson(json, type);
        } catch (Exception ignored) {

        }
        return pojo;
    }

    public void fetchAddress() {
        // The flag is set before the service starts, so a reconnection that happens before the
        // result arrives repeats the lookup.
        addressRequested = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.mivino.accuweather.accurate.weather.forecast.RECEIVER", addressResultReceiver);
            // Can be null when fetchAddress is reached from onConnected before any fix; it goes
            // into the intent unchanged.
            intent.putExtra("com.mivino.accuweather.accurate.weather.forecast.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception ex) {

        }
    }

    public void onAddressSaved() {
        // Stored location state is cleared first. The repeating alarm is set up only when the
        // ongoing-notification preference is on.
        WeatherUtils.clearLocationState(context);

        boolean isNotifyEnable = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", LocationService.this);
        if (isNotifyEnable) {
            scheduleNotificationAlarm();
        }
    }

    private void scheduleNotificationAlarm() {
        Intent intent = new Intent(LocationService.this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces an existing pending intent with the same request code, so
        // rescheduling resets the alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getService(LocationService.this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // First trigger is now, then every half hour; RTC_WAKEUP wakes the device for each
        // trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, pending);
        // NotificationService is also started at once, not only when the alarm fires.
        startService(new Intent(LocationService.this, NotificationService.class));
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared for every result, so a later reconnection does not repeat this lookup.
            addressRequested = false;
            String addressOutput = resultData.getString("com.mivino.accuweather.accurate.weather.forecast.RESULT_DATA_KEY");
            if (lastLocation != null) {
                // Code 0 with non-empty text counts as success. Code 0 with empty text, or any
                // other code, falls back to the network geocode request.
                if (resultCode == 0) {
                    if (addressOutput != null && !addressOutput.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(addressOutput);
                        address.isCurrentAddress = true;
                        Geometry geom = new Geometry(new com.mivino.accuweather.accurate.weather.forecast.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        address.setGeometry(geom);
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        onAddressSaved();
                    } else
                        requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    DebugLog.loge("ERROR: " + addressOutput);
                    requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }
}
