/*
 * Finds the device's location from its network address, first fetching and storing a lookup key
 * when none is saved. requestLocation either starts the key fetch, whose callback saves the key
 * and calls requestLocation again, or sends the lookup itself. Both requests share one Handler
 * that holds at most one pending timeout task, and a response or a new request removes both tasks
 * first. The volatile flags are shared between the network callbacks and the timeout tasks, and
 * each timeout task acts only while its flag still shows the request pending. Every outcome
 * reaches the DataListener as onSuccess, or as onError with code -101.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import android.content.Context;
import android.os.Handler;

import com.mivino.accuweather.accurate.weather.forecast.BaseApplication;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFinder {

    /**
     * Every callback reports this fixed type, and nothing in the class changes it.
     */
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    /**
     * True from the start of a key fetch or lookup until its response, failure or timeout;
     * isRequesting reads it.
     */
    private volatile boolean locating = false;
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkIdle = true;
    /**
     * Set on the first key fetch and never cleared here. After one attempt, an empty saved key no
     * longer triggers another fetch, and the lookup is sent with that key as is.
     */
    private boolean apiKeyRequested = false;

    private DataListener listener;
    private Handler timeoutHandler;

    /**
     * Shared by both timeout tasks: 10000 ms, or ten seconds.
     */
    private static int timeoutMillis = 10000;

    /**
     * DataListener to handle callback
     */
    public LocationFinder(DataListener listener) {
        this.listener = listener;
        // Handler() binds to the Looper of the constructing thread, so the timeout tasks run
        // there. Construct this class on a thread that has a Looper, such as the main thread.
        timeoutHandler = new Handler();
    }

    /**
     * Are we locating device location ?
     */
    public boolean isRequesting() {
        return locating;
    }

    /**
     * Call this to start find current position
     */
    public void requestLocation(final Context context) {
        if (context == null) {
            return;
        }
        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // Only the first call with no saved key fetches one. fetchApiKey's success path calls back
        // into this method, which then takes the else branch because apiKeyRequested is now true.
        if (apiKey.isEmpty() && !apiKeyRequested) {
            fetchApiKey(context);
        } else {
            DebugLog.loge("getAddressFromNetwork");
            // Setting networkIdle to false marks the lookup as pending for networkTimeoutTask; the
            // tag lets that task cancel this request from the application's request queue.
            networkIdle = false;
            locating = true;
            String tag = "GET_ADDRESS_FROM_NETWORK";
            String url = UrlBuilder.buildIpFindUrl(apiKey);
            new NetworkClient().sendRequestWithContext(context, url, tag, true, new ResponseCallback() {
                @Override
                public void onResponse(boolean ok, Object data) {
                    locating = false;
                    networkIdle = true;
                    timeoutHandler.removeCallbacks(networkTimeoutTask);
                    timeoutHandler.removeCallbacks(keyTimeoutTask);
                    // A response counts as a location only when it is ok and its text contains
                    // "country_code". Anything else, including an ok response without it, becomes
                    // error -101.
                    if (ok && String.valueOf(data).contains("country_code")) {
                        listener.onSuccess(requestType, String.valueOf(data), "");
                    } else {
                        if (listener != null) {
                            listener.onError(requestType, -101, "Detect current location failed.");
                        }
                    }
                }
            });
            // Arms the ten-second timeout after sending. Removing both tasks first keeps at most
            // one pending, so an earlier key timeout cannot fire during the lookup.
            try {
                timeoutHandler.removeCallbacks(networkTimeoutTask);
                timeoutHandler.removeCallbacks(keyTimeoutTask);
                timeoutHandler.postDelayed(networkTimeoutTask, timeoutMillis);
            } catch (Exception e) {
            }
        }
    }

    // Cancels the location request if it is still running after the timeout
    Runnable networkTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Acts only while the lookup is still pending; a response has already removed this
            // task or set networkIdle to true.
            if (!networkIdle) {
                DebugLog.loge("Cancel get location from network");
                locating = false;
                networkIdle = true;
                // Cancels by the same tag that requestLocation used, so only the location lookup
                // is dropped.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    // Cancels the API key request if it is still running after the timeout
    Runnable keyTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Acts only if no key response has set apiKeyReady back to true within the timeout.
            if (!apiKeyReady) {
                DebugLog.loge("Cancel get API key");
                locating = false;
                apiKeyReady = true;
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Try reload api key to find location
     */
    private void fetchApiKey(final Context context) {
        // The flags are set before sending so that keyTimeoutTask and isRequesting see the fetch
        // as pending.
        apiKeyRequested = true;
        apiKeyReady = false;
        locating = true;
        new NetworkClient().sendRequest(UrlBuilder.buildApiKeyUrl(), "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean ok, Object data) {
                // Removing both tasks stops the key timeout from reporting a second error after
                // this response is handled.
                apiKeyReady = true;
                timeoutHandler.removeCallbacks(networkTimeoutTask);
                timeoutHandler.removeCallbacks(keyTimeoutTask);
                if (ok) {
                    String apiKey = String.valueOf(data);
                    DebugLog.loge("apiKey received");
                    // Data that is empty or contains either marker text is rejected and reported
                    // as an error without being saved.
                    if (apiKey.isEmpty() || apiKey.contains("com.android.volley") || apiKey.contains("Exception")) {
                        if (listener != null) {
                            locating = false;
                            listener.onError(requestType, -101, "Detect current location failed.");
                        }
                    } else {
                        // Writes the key only when it differs from the stored one, then retries
                        // the lookup through requestLocation.
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        requestLocation(context);
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onError(requestType, -101, "Detect current location failed.");
                    }
                }
            }
        });
        // Arms the key timeout; clearing both tasks first leaves only this one pending.
        try {
            timeoutHandler.removeCallbacks(networkTimeoutTask);
            timeoutHandler.removeCallbacks(keyTimeoutTask);
            timeoutHandler.postDelayed(keyTimeoutTask, timeoutMillis);
        } catch (Exception e) {
        }
    }
}
