// Stand-in for com.github.mikephil.charting.components.XAxis of MPAndroidChart (served by no
// registry here): the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
