// Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart (served by no
// registry here): a vertical axis (the chart's left or right one).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
