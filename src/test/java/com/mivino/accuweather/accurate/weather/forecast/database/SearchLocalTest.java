/*
 * Seeds the famous cities from the "Famous_Cities" asset, then runs ApplicationModules.searchLocal
 * and collects the formatted names its callback returns. The second test adds a local city and a
 * stored search, then checks which source each match comes from and the order in which the sources
 * are listed.
 */
package com.mivino.accuweather.accurate.weather.forecast.database;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.models.LocalCity;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.search.SearchAddress;
import com.mivino.accuweather.accurate.weather.forecast.models.search.SearchAddressEntity;
import com.mivino.accuweather.accurate.weather.forecast.utils.AddressCache;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The place manager's local search (ApplicationModules.searchLocal) over the famous cities that
 * MainActivity seeds from the asset, the local cities and the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalTest {

    @Before
    public void seedTheFamousCitiesAsMainActivityDoes() throws Exception {
        AddressCache.saveFamousCities(AppRun.context(), WeatherUtils.readAssetText(AppRun.context(), "Famous_Cities"));
    }

    /**
     * searchLocal answers through a callback, so the helper waits until it has run before
     * returning the names.
     */
    private static List<String> searchLocal(String query) {
        List<String> names = new ArrayList<>();
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] answered = {false};
        ApplicationModules.getInstants().searchLocal(AppRun.context(), query, (answeredQuery, addresses) -> {
            for (Address address : addresses) {
                names.add(address.getFormatted_address());
            }
            answered[0] = true;
        });
        assertTrue(AppRun.waitFor(() -> answered[0]));
        return names;
    }

    @Test
    public void aQueryMatchesTheStartOfAWordOfThePlaceWhateverItsCase() {
        // Matching is by word start and ignores case: "york" and "NEW Y" find New York, while
        // "ork", which falls inside a word, finds nothing.
        assertEquals(Collections.singletonList("New York, United States"), searchLocal("york"));
        assertEquals(Collections.singletonList("New York, United States"), searchLocal("NEW Y"));
        assertEquals(Collections.emptyList(), searchLocal("ork"));
    }

    @Test
    public void theSearchHistoryComesBeforeTheFamousThenTheLocalCities() {
        LocalCity londrina = new LocalCity();
        londrina.address_name = "Londrina, Brazil";
        // The search name is stored in lower case next to the shown name.
        londrina.search_name = "londrina, brazil";
        ApplicationModules.getInstants().insertLocalCities(AppRun.context(), Collections.singletonList(londrina));
        SearchAddressEntity answer = new SearchAddressEntity();
        answer.address_name = "London, England, United Kingdom";
        answer.latitude = 51.5074;
        answer.longitude = -0.1278;
        SearchAddress searched = new SearchAddress();
        // The stored search keeps the text that was typed, "big ben", together with the place it
        // found.
        searched.key = "big ben";
        searched.results = Collections.singletonList(answer);
        // blockingSubscribe waits until the search is stored, so the queries below see it.
        ApplicationModules.getInstants().saveAddressSearched(AppRun.context(), searched).blockingSubscribe();

        // For "lon" the history result comes first, then the famous city, then the local city.
        assertEquals(Arrays.asList("London, England, United Kingdom", "London, United Kingdom", "Londrina, Brazil"), searchLocal("lon"));
        // "big" matches only the stored search key, and the history answer comes back under its
        // place's name.
        assertEquals(Collections.singletonList("London, England, United Kingdom"), searchLocal("big"));
    }
}
