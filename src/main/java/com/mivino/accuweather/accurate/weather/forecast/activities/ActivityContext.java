/*
 * Gives every screen one shared base. onCreate and onResume both record the activity in the static
 * current, so getContext returns whichever activity came to the front last, or null before any was
 * created. The back key goes through onBackAction, which subclasses override to replace the plain
 * finish. The request and Volley callbacks here only log.
 */
package com.mivino.accuweather.accurate.weather.forecast.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivino.accuweather.accurate.weather.forecast.request.DataListener;
import com.mivino.accuweather.accurate.weather.forecast.request.RequestType;
import com.utility.DebugLog;

/**
 * Base of the app's activities: the live activity as a context for fragments, and the request
 * callbacks that subclasses extend.
 */
public abstract class ActivityContext extends AppCompatActivity implements DataListener, Response.ErrorListener {

    private static ActivityContext current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well as in onResume, so getContext already answers during a subclass's
        // onCreate once super.onCreate has run.
        current = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    public Context getActivityContext() {
        return this;
    }

    public static Context getContext() {
        return current;
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    public void onBackAction() {
        super.onBackPressed();
    }

    @Override
    public void onSuccess(RequestType type, String data, String key) {
        DebugLog.logd("onSuccess " + type);
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        DebugLog.loge("onError " + type + " " + errorCode + " " + message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error);
    }
}
