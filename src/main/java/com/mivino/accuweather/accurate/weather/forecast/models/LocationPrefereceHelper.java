/*
 * Saves and reads one int position through PreferenceHelper under the key "POSITION". Both methods
 * must use that same key, or a saved value cannot be read back.
 */
package com.mivino.accuweather.accurate.weather.forecast.models;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.database.PreferenceHelper;

public class LocationPrefereceHelper {
  public void setLocationPosition(int mPosition, Context mContext) {
    PreferenceHelper.saveIntSPR("POSITION", mPosition, mContext);
  }

  public int getLocationPosition(Context mContext) {
    return PreferenceHelper.getIntSPR("POSITION", mContext);
  }

}
