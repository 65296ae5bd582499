/*
 * Wraps a serializable list of AddressLocation results behind a getter and setter. The list stays
 * null until setResults is called.
 */
package com.mivino.accuweather.accurate.weather.forecast.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {

    ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
