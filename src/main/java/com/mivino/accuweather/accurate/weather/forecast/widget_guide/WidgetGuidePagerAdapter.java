package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

public class WidgetGuidePagerAdapter extends s {
    /**
     * This is the same list the fragment fills, so b() always reports its current size.
     */
    List<WidgetGuideStep2> steps;

    public WidgetGuidePagerAdapter(n fm, List<WidgetGuideStep2> steps) {
        super(fm);
        this.steps = steps;
    }

    /**
     * Builds a new page from the step at position, which must be within 0 to size-1.
     */
    @Override
    public i a(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int b() {
        return steps.size();
    }
}
