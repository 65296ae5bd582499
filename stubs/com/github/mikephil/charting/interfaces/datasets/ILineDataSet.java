// Stand-in for com.github.mikephil.charting.interfaces.datasets.ILineDataSet of MPAndroidChart
// (served by no registry here): what LineData and LineChart read of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    /** In dp. */
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawFilledEnabled();

    /** Null when the fill is a plain colour. */
    Drawable getFillDrawable();

    int getFillColor();

    IValueFormatter getValueFormatter();

    /** In dp. */
    float getValueTextSize();

    int getValueTextColor();
}
