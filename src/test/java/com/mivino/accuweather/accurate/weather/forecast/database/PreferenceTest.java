/*
 * Checks the saved-place list kept by Preference and the list that
 * ApplicationModules.getAddressList builds from it. The first test adds places, including a
 * duplicate, and removes them by position and by name. The second shows the current-location entry
 * put in front once the KEY_CURRENT_LOCATION flag is on: a placeholder at first, then the address
 * saved under KEY_OBJECT_ADDRESS.
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import android.content.Context;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The saved places keep their order through add and remove, and ApplicationModules.getAddressList
 * gives them back, after the current location when that is switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Reduces addresses to their formatted names so whole lists can be compared as one string.
     */
    private static List<String> names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses) names.add(address.getFormatted_address());
        return names;
    }

    @Test
    public void placesAreAddedInOrderAndRemovedByPositionOrByName() {
        // Each test starts from a fresh application, so no places are saved yet.
        assertTrue(Preference.getAddressList(context).isEmpty());

        Preference.addAddressInDB(context, AppRun.place("Hanoi", 21.03, 105.85));
        Preference.addAddressInDB(context, AppRun.place("Paris", 48.86, 2.35));
        Preference.addAddressInDB(context, AppRun.place("Lima", -12.05, -77.04));
        // A duplicate is kept as a new entry, giving four places.
        Preference.addAddressInDB(context, AppRun.place("Paris", 48.86, 2.35));
        assertEquals(4, Preference.getAddressList(context).size());
        // The third entry is Lima, and its longitude comes back exactly, hence the delta of 0.
        assertEquals(-77.04, Preference.getAddressList(context).get(2).getGeometry().getLocation().getLng(), 0);

        // Position 0 is Hanoi, the first place added.
        Preference.removeDataBase(context, 0);
        assertEquals("[Paris, Lima, Paris]", names(Preference.getAddressList(context)).toString());

        // Removing by name drops every entry with that name, so both Paris entries go at once.
        Preference.removeAddressInDB(context, "Paris");
        assertEquals("[Lima]", names(Preference.getAddressList(context)).toString());
    }

    @Test
    public void applicationModulesListsTheSavedPlacesAfterTheCurrentLocationWhenItIsOn() {
        Preference.addAddressInDB(context, AppRun.place("Hanoi", 21.03, 105.85));
        Preference.addAddressInDB(context, AppRun.place("Paris", 48.86, 2.35));
        assertEquals("[Hanoi, Paris]", names(ApplicationModules.getAddressList(context)).toString());

        // Switched on before the device location is known: a placeholder keeps the first slot.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> list = ApplicationModules.getAddressList(context);
        assertEquals(3, list.size());
        assertTrue(list.get(0).isCurrentAddress);
        // The placeholder has no formatted address, so its name reads as null.
        assertEquals("[null, Hanoi, Paris]", names(list).toString());

        // Once the device address is saved, it fills the first slot and keeps the current-location
        // flag.
        PreferenceHelper.saveObjectSPR(AppRun.place("Lima,Peru", -12.05, -77.04), "KEY_OBJECT_ADDRESS", context);
        list = ApplicationModules.getAddressList(context);
        assertEquals("[Lima,Peru, Hanoi, Paris]", names(list).toString());
        assertTrue(list.get(0).isCurrentAddress);
    }
}
