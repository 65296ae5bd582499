/*
 * On each broadcast it receives, logs a tick and asks WeatherUtils to rebuild the app widgets.
 */
package com.mivino.accuweather.accurate.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.logd("ON_TICK");
    WeatherUtils.refreshWidgetViews(context);
  }
}
