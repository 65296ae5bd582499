package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This is the same list the fragment fills, so getCount() always reports its current size.
     */
    List<WidgetGuideStep2> steps;

    public WidgetGuidePagerAdapter(FragmentManager fm, List<WidgetGuideStep2> steps) {
        super(fm);
        this.steps = steps;
    }

    /**
     * Builds a new page from the step at position, which must be within 0 to size-1.
     */
    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
