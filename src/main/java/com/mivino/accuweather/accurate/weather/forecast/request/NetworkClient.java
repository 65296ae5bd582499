/*
 * Sends GET requests through the application's shared Volley queue and hands the text result to a
 * caller's callback. Each of the four methods builds a StringRequest that decodes the body as
 * UTF-8, turns off response caching, optionally cancels queued requests with the same tag, then
 * adds the request under that tag. They differ in callback type: a ResponseCallback gets a success
 * flag plus a string or the error, while a DataListener gets a RequestType plus either the body
 * and an extra string or a numeric error code. The first three methods set a 5 second timeout with
 * no retries.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.mivino.accuweather.accurate.weather.forecast.BaseApplication;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

/**
 * Send request to the server
 */
public class NetworkClient {

    /**
     * On success the body passes through WeatherUtils.formatResponse, and a null result is sent as
     * an empty string; on failure the VolleyError object itself is passed as the second argument.
     */
    public void sendRequest(final String url, String requestTag, boolean cancelPrevious
            , final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = WeatherUtils.formatResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onResponse(true, response == null ? "" : response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null)
                    callback.onResponse(false, error);

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    // Decodes response.data as UTF-8. If anything here throws, the exception is
                    // dropped and null is returned.
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };
        // DefaultRetryPolicy(5000, 0, 0f) means a single attempt with a 5000 ms timeout, no
        // retries and no backoff growth.
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                0.0F);
        stringRequest.setRetryPolicy(policy);
        // With caching off, each call goes to the network rather than to Volley's cache.
        stringRequest.setShouldCache(false);

        try {
            // Cancelling by tag before adding means only the newest request with that tag delivers
            // a result; Volley calls neither listener for a cancelled request.
            if (cancelPrevious)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);

            // Any exception while getting the queue or adding to it is swallowed, and the callback
            // is then never called.
            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception ex) {
        }

    }

    /**
     * On success the formatted body is forwarded with an empty extra string; failures are mapped
     * to numeric codes and reported with the fixed message "Network Error".
     */
    public void sendRequestWithCallback(final String url, String requestTag, boolean cancelPrevious
            , final DataListener callback, final RequestType requestType) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = WeatherUtils.formatResponse(response);
                DebugLog.logd("response: " + response);
                if (callback != null)
                    callback.onSuccess(requestType, response, "");

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    String message = "Network Error";
                    int code = -1;
                    // The order of the checks matters: NoConnectionError is a subclass of
                    // NetworkError, so it must be tested first, or a missing connection would
                    // report 102 instead of 201. For example, a request that runs past 5000 ms
                    // fails with TimeoutError and reports 408.
                    if (error instanceof com.android.volley.TimeoutError) {
                        code = 408;
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        code = 201;
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        code = 401;
                    } else if (error instanceof ServerError) {
                        code = 100;
                    } else if (error instanceof NetworkError) {
                        code = 102;
                    } else if (error instanceof ParseError) {
                        code = 103;
                    }
                    // other error types are not reported
                    if (code != -1)
                        callback.onError(requestType, code, message);
                }

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                0,
                0.0F
        );
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);

        try {
            if (cancelPrevious)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception ex) {
        }

    }

    /**
     * Works like sendRequestWithCallback, but the caller's extra string is passed back with each
     * success so that one listener can tell responses apart; formatResponse runs twice, once for
     * the log and once for the callback.
     */
    public void sendRequestWithTag(final String url, String requestTag, boolean cancelPrevious
            , final DataListener callback, final RequestType requestType, final String extra) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.logd("response: " + WeatherUtils.formatResponse(response));
                if (callback != null)
                    callback.onSuccess(requestType, WeatherUtils.formatResponse(response), extra);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    String message = "Network Error";
                    int code = -1;
                    // Uses the same error-to-code mapping as sendRequestWithCallback, with the
                    // same order constraint between NoConnectionError and NetworkError.
                    if (error instanceof com.android.volley.TimeoutError) {
                        code = 408;
                    } else if (error instanceof com.android.volley.NoConnectionError) {
                        code = 201;
                    } else if (error instanceof com.android.volley.AuthFailureError) {
                        code = 401;
                    } else if (error instanceof ServerError) {
                        code = 100;
                    } else if (error instanceof NetworkError) {
                        code = 102;
                    } else if (error instanceof ParseError) {
                        code = 103;
                    }
                    // other error types are not reported
                    if (code != -1)
                        callback.onError(requestType, code, message);
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };
        int socketTimeout = 5000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                0.0F);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);

        try {
            if (cancelPrevious)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception ex) {
        }

    }

    /**
     * Hands the raw body to the callback without formatResponse. A null or empty body is reported
     * as a failure with "Server error", and Volley errors arrive as their string form.
     */
    public void sendRequestWithContext(Context context, final String url, String requestTag, boolean cancelPrevious
            , final ResponseCallback callback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body, such as a 200 response with no content, counts as a failure here.
                if (response == null || response.isEmpty()) {
                    if (callback != null)
                        callback.onResponse(false, "Server error");
                    return;
                }
                if (callback != null)
                    callback.onResponse(true, response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf gives the error's toString text, or "null" if error is null.
                if (callback != null)
                    callback.onResponse(false, String.valueOf(error));

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> parsed = null;
                try {
                    parsed = Response.success(new String(response.data, "UTF-8"), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return parsed;
            }
        };
        // No retry policy is set here, so Volley's default retry policy applies rather than the 5
        // second single attempt used by the other methods.
        stringRequest.setShouldCache(false);

        try {
            if (cancelPrevious)
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);

            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception ex) {
        }

    }

}
