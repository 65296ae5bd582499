/*
 * Decides on each broadcast whether the LockScreen service should run. If the lock screen setting
 * is off, it tears the lock screen down and stops. On boot it starts ServiceLockScreen and, when
 * location is enabled, records the phone's call state. The LockScreen service is then stopped and
 * started again only for screen-on or boot, with network available, no call ringing or active,
 * KEY_LOCK_SCREEN set and at least one saved address. Any other case calls stopLockScreen.
 */
package com.mivino.accuweather.accurate.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;
import com.mivino.accuweather.accurate.weather.forecast.service.LockScreen;
import com.mivino.accuweather.accurate.weather.forecast.service.ServiceLockScreen;
import com.mivino.accuweather.accurate.weather.forecast.utils.LocationSettingsChecker;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

  /**
   * The call flags change only when location is enabled; otherwise they keep their earlier values
   * on this instance, which start as false.
   */
  public volatile boolean callRinging = false;
  public volatile boolean callOffHook = false;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!PreferenceHelper.isLockScreenEnable(context)) {
      WeatherUtils.stopLockScreen(context);
      return;
    }


    String action = intent.getAction();
    if (action.equals("android.intent.action.BOOT_COMPLETED")) {
      context.startService(new Intent(context, ServiceLockScreen.class));
    }

    if (LocationSettingsChecker.getInstance().isLocationEnabled(context)) {
      int callState = ((TelephonyManager) context.getSystemService(
          Context.TELEPHONY_SERVICE)).getCallState();

      switch (callState) {
        case TelephonyManager.CALL_STATE_IDLE:
          DebugLog.loge("CALL_STATE_IDLE");
          callRinging = false;
          callOffHook = false;
          break;

        // Ringing sets only its own flag, so an earlier off-hook value is kept until the state
        // returns to idle.
        case TelephonyManager.CALL_STATE_RINGING:
          DebugLog.loge("CALL_STATE_RINGING");
          callRinging = true;
          break;

        case TelephonyManager.CALL_STATE_OFFHOOK:
          DebugLog.loge("CALL_STATE_OFFHOOK");
          callOffHook = true;
          callRinging = false;
          break;
      }
    }

    // The service is stopped on every broadcast that reaches this point, so afterwards it runs
    // only if the start below is reached.
    Intent intent1 = new Intent(context, LockScreen.class);
    context.stopService(intent1);
    if (WeatherUtils.isNetworkAvailable(context)
        && (action.equals("android.intent.action.SCREEN_ON")
        || action.equals("android.intent.action.BOOT_COMPLETED"))
        && !callOffHook && !callRinging
        && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
      try {
        // With no saved addresses the service stays stopped, and stopLockScreen is not called.
        if (!ApplicationModules.getAddressList(context).isEmpty()) {
          context.startService(intent1);
        }
      } catch (Exception e) {
        DebugLog.loge(e);
      }

    }else {
      WeatherUtils.stopLockScreen(context);
    }
  }
}
