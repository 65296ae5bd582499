/*
 * Stores the saved places as one JSON array under KEY_ADDRESS_LIST. Every change reads the whole
 * list, edits it in memory and writes all of it back, so each call works on its own fresh copy.
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The places the user saved, in the order they were added, kept as one Gson JSON list. The
 * current location is not part of it (ApplicationModules.getAddressList puts it first).
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * An empty list when no place is saved.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        // Gson gives null when the key was never written, so callers never receive null.
        return addresses == null ? new ArrayList<Address>() : addresses;
    }

    private static void saveAddressList(Context context, List<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /**
     * Adds the place at the end of the list.
     */
    public static void addAddressInDB(Context context, Address address) {
        // Nothing checks for duplicates: adding the same place twice stores it twice.
        List<Address> addresses = getAddressList(context);
        addresses.add(address);
        saveAddressList(context, addresses);
    }

    /**
     * Removes every saved place whose formatted address is the given text.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> addresses = getAddressList(context);
        Iterator<Address> iterator = addresses.iterator();
        while (iterator.hasNext()) {
            // The match is exact and case-sensitive; a saved place with no formatted address never
            // matches. When nothing matches, the list is still written back unchanged.
            if (formattedAddress.equals(iterator.next().getFormatted_address())) iterator.remove();
        }
        saveAddressList(context, addresses);
    }

    /**
     * Removes the place at the given position of getAddressList.
     */
    public static void removeDataBase(Context context, int position) {
        List<Address> addresses = getAddressList(context);
        // The position counts in stored order, so 2 removes the third place added; an index out of
        // range throws before anything is written.
        addresses.remove(position);
        saveAddressList(context, addresses);
    }
}
