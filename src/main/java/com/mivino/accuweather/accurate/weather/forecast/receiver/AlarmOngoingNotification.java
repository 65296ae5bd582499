/*
 * Broadcast receiver that starts NotificationService when the boolean preference
 * KEY_NOTIFICATION_ONGOING is true, and otherwise does nothing.
 */
package com.mivino.accuweather.accurate.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Any exception from reading the preference or starting the service is logged and caught, so
    // it never leaves onReceive.
    try{
      DebugLog.loge("");

      if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
        Intent intent1 = new Intent(context, NotificationService.class);
        context.startService(intent1);
      }

    }catch (Exception e){
      DebugLog.loge(e);
    }
  }
}
