// Stand-in for com.github.mikephil.charting.components.ComponentBase of MPAndroidChart (served by
// no registry here): the settings every chart component has. The stand-in chart draws only the
// lines and their values, not the components, so these settings change nothing.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
