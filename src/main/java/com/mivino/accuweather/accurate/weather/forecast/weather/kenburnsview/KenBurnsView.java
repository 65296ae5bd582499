/*
 * An ImageView subclass that adds nothing of its own: each of the three constructors hands its
 * arguments straight to ImageView, so it can be built in code or inflated from a layout.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lock screen's background picture.
 */
public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context) {
        super(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
