// Stand-in for com.github.mikephil.charting.components.ComponentBase of MPAndroidChart (served by
// no registry here): the settings every chart component has. The stand-in chart draws only the
// lines and their values, so it keeps these settings without drawing the components.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
