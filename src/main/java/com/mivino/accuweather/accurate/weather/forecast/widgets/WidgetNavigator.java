/*
 * Works out which saved address each home-screen widget shows and moves it forward or back through
 * the address list. The chosen address id and list position are stored per widget through
 * WidgetPreferenceStore. selectAddressAt clamps a stored position into the current list and saves
 * the result. showNextAddress and showPreviousAddress step the stored position with wrap-around,
 * then broadcast an update to the provider class so it redraws by reading the new position.
 * getWeatherEntity fetches cached weather for an address by its id, and the provider treats a null
 * result as no data yet.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetNavigator {

    public WeatherEntity getWeatherEntity(Context context, Address address) {
        String addressId = ApplicationModules.getAddressId(address);
        return ApplicationModules.getInstants().getWeatherData(context, addressId);
    }


    /**
     * Clamps the position into the list before saving. With 3 addresses, -1 (what
     * getWidgetAddressPosition returns for a widget with no entry) becomes 0 and 5 becomes 2.
     * Saving the clamped value keeps the stored position and address id consistent for the next
     * step.
     */
    public Address selectAddressAt(Context context, int position, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (!addressList.isEmpty()) {
            if (position < 0) {
                position = 0;
            }
            if (position >= addressList.size()) {
                position = addressList.size() - 1;
            }
            Address address = addressList.get(position);
            WidgetPreferenceStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), position);
            return address;
        }
        // With no addresses, an empty id at position 0 is stored and null is returned, which the
        // provider draws as its empty layout.
        WidgetPreferenceStore.saveWidgetAddress(context, appWidgetId, "", 0);
        return null;
    }

    public void showNextAddress(Context context, int appWidgetId, Class clazz) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int cursor = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + cursor);
        if (!addressList.isEmpty()) {
            // Wraps past the end. With 3 addresses, cursor 2 goes to 0 and cursor 0 goes to 1. A
            // missing entry (-1) lands on 1 - 1 + 1... that is, -1 + 1 = 0, the first address.
            if (cursor >= addressList.size() - 1) {
                Address firstAddress = addressList.get(0);

                WidgetPreferenceStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(firstAddress), 0);
            } else {

                Address nextAddress = addressList.get(cursor + 1);

                WidgetPreferenceStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(nextAddress), cursor + 1);
            }
        }
        // The broadcast is sent even when the list is empty, so the widget still redraws, in that
        // case as its empty view.
        sendUpdateBroadcast(context, clazz);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId));
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class clazz) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int cursor = WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + cursor);

        if (!addressList.isEmpty()) {
            // Wraps before the start and also recovers from a stale cursor. With 3 addresses,
            // cursor 0, -1 or 7 goes to 2, and cursor 2 goes to 1.
            if (cursor <= 0 || cursor > addressList.size() - 1) {
                Address lastAddress = addressList.get(addressList.size() - 1);

                WidgetPreferenceStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(lastAddress), addressList.size() - 1);
            } else {

                Address previousAddress = addressList.get(cursor - 1);

                WidgetPreferenceStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(previousAddress), cursor - 1);
            }
        }
        sendUpdateBroadcast(context, clazz);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetPreferenceStore.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE to clazz with the ids of every placed instance of that
     * provider, so all of them redraw, not only the one that was tapped. When no instance is
     * placed, nothing is sent.
     */
    public void sendUpdateBroadcast(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, clazz);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
    }

}
