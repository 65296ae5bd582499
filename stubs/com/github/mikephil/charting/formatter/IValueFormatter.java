// Stand-in for com.github.mikephil.charting.formatter.IValueFormatter of MPAndroidChart (served
// by no registry here): turns an entry's value into the label drawn above it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
