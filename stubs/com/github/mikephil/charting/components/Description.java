// Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart (served by no
// registry here): the chart's description text, not drawn by the stand-in chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
