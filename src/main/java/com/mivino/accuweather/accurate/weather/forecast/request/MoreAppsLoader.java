/*
 * Fetches a list of further apps from a server page and hands the "moreapp" string from its JSON
 * reply to IntentHelper.handleMoreApps. The loader serves as its own response callback.
 */
package com.mivino.accuweather.accurate.weather.forecast.request;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.utils.IntentHelper;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsLoader implements ResponseCallback {

    private Context context;

    public MoreAppsLoader(Context context) {
        this.context = context;
    }

    public void load() {
        if (context != null) {
            // The weather.server property, when set, replaces the default host for this request
            // too.
            new NetworkClient().sendRequestWithContext(context, System.getProperty("weather.server", "https://play.google.com") + "/store/apps/developer?id=Example Studio",
                    "com.example.weather.forecastMORE_APPS_API", false, this);
        }
    }

    @Override
    public void onResponse(boolean ok, Object data) {
        if (context == null) {
            return;
        }
        if (ok) {
            // A non-JSON reply or a missing "moreapp" key throws and is only logged, so nothing is
            // handed on.
            try {
                JSONObject rs = new JSONObject(String.valueOf(data));
                String moreApps = rs.getString("moreapp");
                DebugLog.loge(moreApps);
                IntentHelper.handleMoreApps(context, moreApps);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            DebugLog.loge(data);
        }
    }
}
