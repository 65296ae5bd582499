/*
 * Holds one geocoding result as Gson fills it: its address components and its formatted text.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of a geocoding answer's "results"; field names are its JSON names.
 */
public class AddressLocation implements Serializable {

    public ArrayList<Components> address_components;
    String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
