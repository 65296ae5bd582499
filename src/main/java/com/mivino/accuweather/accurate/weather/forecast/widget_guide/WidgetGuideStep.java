/*
 * Holds one guide step in public fields: a text resource id, an icon resource id and a plain label
 * string.
 */
package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

public class WidgetGuideStep{
    public int textResId, iconResId;
    public String label;
    public WidgetGuideStep(int textResId, String label, int iconResId){
        this.textResId = textResId;
        this.iconResId = iconResId;
        this.label = label;
    }
}
