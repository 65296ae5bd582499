/*
 * Base layout that, when built with a BaseActivity context, keeps that activity and immediately
 * calls its initViews. With any other context, getBaseActivity returns null.
 */
package com.mivino.accuweather.accurate.weather.forecast.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameLayout extends FrameLayout implements LayoutView {

    private BaseActivity baseActivity;

    public BaseFrameLayout(Context context) {
        super(context);
        attachActivity(context);
    }

    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.initViews();
        }
    }

    protected abstract void setup();

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
