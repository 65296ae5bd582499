/*
 * Single callback for a finished request: a success flag plus the response data.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

public interface ResponseCallback {

    void onResponse(boolean ok, Object data);
}
