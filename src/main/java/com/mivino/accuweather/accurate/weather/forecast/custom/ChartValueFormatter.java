/*
 * Turns each chart point value into its label text: the value rounded to a whole number, with a
 * degree-like mark appended on newer Android versions.
 */
package com.mivino.accuweather.accurate.weather.forecast.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class ChartValueFormatter implements IValueFormatter {

    private Context context;

    public ChartValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        StringBuilder sb = new StringBuilder();
        // Math.round of a float gives an int, so 21.6 is labeled 22 and 21.4 is labeled 21.
        sb.append(Math.round(value));
        // superscript "o" as a degree mark on API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            sb.append("\u1d52");

        return sb.toString().trim();
    }
}
