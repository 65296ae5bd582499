/*
 * Holds one address part, with long and short names and a list of type tags, none of them null by
 * default.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.CurrentLocation;

import java.util.ArrayList;

public class Components {

    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();


}
