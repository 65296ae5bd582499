/*
 * Receives each request's outcome: success data with a key, or an error code and message.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

public interface DataListener {
    void onSuccess(RequestType type, String data, String key);
    void onError(RequestType type, int errorCode, String message);
}
