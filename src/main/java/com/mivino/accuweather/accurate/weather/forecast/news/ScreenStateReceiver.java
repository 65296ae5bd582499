/*
 * Receives broadcasts and, on a screen-on action, starts GetDataService to show weather news. The
 * service starts only when NewsSetup allows weather news and overlay permission is granted.
 */
package com.mivino.accuweather.accurate.weather.forecast.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class ScreenStateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    DebugLog.loge("action: " + action);
    // Other actions, or a null action, are ignored.
    if (action != null && action.equals(Intent.ACTION_SCREEN_ON)) {
      startWeatherNewsService(context);
    }
  }

  public void startWeatherNewsService(Context context) {
    DebugLog.loge("can Show Weather News: " + NewsSetup.canShowWeatherNews(context));
    if (NewsSetup.canShowWeatherNews(context) && RuntimePermissions.checkOverlayPermission(context)) {
      try {
        Intent intent = new Intent(context, GetDataService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
