/*
 * Application entry point that, on process start, records itself as the shared instance and,
 * unless its resources are unavailable, runs the news and widget-preference setup. It also lazily
 * owns one Volley request queue that other code reaches through getInstance(), and keeps a static
 * ready flag that outside callers set and clear.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mivino.accuweather.accurate.weather.forecast.news.NewsSetup;
import com.mivino.accuweather.accurate.weather.forecast.widgets.WidgetPreferenceStore;
import com.utility.DebugLog;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();

    private RequestQueue requestQueue;
    private static BaseApplication instance;
    /**
     * Static flag whose only writers are markReady and markNotReady; it starts false on each
     * process start.
     */
    private static boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    public static void markReady() {
        ready = true;
    }

    public static void markNotReady() {
        ready = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the setup calls so that getInstance() returns this object during and after
        // them.
        instance = this;

        if (!isAppBeingReplaced()) {
            NewsSetup.prepare(this);
            NewsSetup.start(this);
            WidgetPreferenceStore.load(this);
            WidgetPreferenceStore.sync(this);
        }
    }

    /**
     * When getResources() returns null, this logs and kills its own process; returning true then
     * makes onCreate skip all setup.
     */
    private boolean isAppBeingReplaced() {
        if (getResources() == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a non-empty tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
