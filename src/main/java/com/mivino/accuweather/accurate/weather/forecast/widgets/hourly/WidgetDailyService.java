/*
 * Supplies the daily forecast list of a collection widget by handing each request to a new
 * TransparentDailyViewsFactory, which receives this service and the incoming intent.
 */
package com.mivino.accuweather.accurate.weather.forecast.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.mivino.accuweather.accurate.weather.forecast.widgets.transparent.TransparentDailyViewsFactory;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TransparentDailyViewsFactory(this, intent);
    }

}
