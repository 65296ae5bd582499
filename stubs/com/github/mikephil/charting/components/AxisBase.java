// Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart (served by no
// registry here): an axis's range and settings. The stand-in chart maps the entries onto the
// range; it draws no axis and no grid, so the other settings change nothing.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private boolean customAxisMin = false;
    private boolean customAxisMax = false;
    private float axisMinimum;
    private float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    /**
     * A fixed lower end of the range, kept when the data changes.
     */
    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    /**
     * A fixed upper end of the range, kept when the data changes.
     */
    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    /**
     * Takes the data's bounds for each end of the range that was not fixed.
     */
    public void calculate(float dataMin, float dataMax) {
        // The ends are the raw data bounds. MPAndroidChart's YAxis pads ends that were not fixed,
        // by 10% of the range by default.
        if (!customAxisMin) axisMinimum = dataMin;
        if (!customAxisMax) axisMaximum = dataMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }
}
