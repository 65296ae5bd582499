// Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart (served by no
// registry here): the chart's legend, not drawn by the stand-in chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
