package com.mivino.accuweather.accurate.weather.forecast.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.mivino.accuweather.accurate.weather.forecast.fragments.HomeFragment;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import java.util.ArrayList;

/**
 * With more than one location, pages run from 0 to size+1. Page 0 shows the last location and page
 * size+1 shows the first, so 3 locations give pages 0..4 mapped to indexes 2,0,1,2,0.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> locations = new ArrayList<>();
    /**
     * One slot per page, null until that page is first requested.
     */
    SparseArray<android.support.v4.app.Fragment> fragments = new SparseArray<>();
    private boolean circular = true;
    /**
     * A page selected before the pager built it (right after a new adapter), loaded once built.
     */
    private int pendingPage = -1;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> locations) {
        super(fm);
        this.locations = locations;
        if (this.locations == null) {
            this.locations = new ArrayList<>();
        }
        initFragments();
    }

    private void initFragments() {
        fragments.clear();
        // With more than one location, two extra pages wrap around at both ends
        int count = locations.size();
        if (count > 1) {
            count += 2;
        }
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        int pos = getAddressPosition(position);
        if (fragments.get(position) == null) {
            fragments.put(position, HomeFragment.newInstance(locations.get(pos), position == 1 ? false : true));
        }
        return fragments.get(position);
    }

    // Maps a page position to the index in the location list; the first and last pages wrap around
    public int getAddressPosition(int position){
        // With 3 locations: page 0 gives 2, page 4 gives 0, page 2 gives 1. With one location only
        // page 0 exists, and it gives 0.
        int pos = locations.size();
        if (position == 0) {
            pos--;
        } else if (position == pos + 1) {
            pos = 0;
        } else {
            pos = position - 1;
        }
        return pos;
    }

    @Override
    public int getCount() {
        int count = locations.size();
        if (count > 1) {
            count += 2;
        }
        return count;
    }

    /**
     * Wrap pages are skipped, and a middle page is refreshed only if it has already been built.
     */
    public void refreshPage(int position) {
        boolean canScroll = true;
        int positionCircular = locations.size();
        if (position == 0 || position == positionCircular + 1) {
            canScroll = false;
        }
        if (fragments.get(position) != null && canScroll) {
            ((HomeFragment) fragments.get(position)).updateAdLayout();
        }
    }

    /**
     * Reloads the address only on an already built middle page. isHomeAddress is true only for
     * location index 0.
     */
    public void resumePage(int position) {
        boolean canScroll = true;
        int pos = locations.size();
        if (position == 0) {
            pos--;
            canScroll = false;
        } else if (position == pos + 1) {
            pos = 0;
            canScroll = false;
        } else {
            pos = position - 1;
        }

        if (fragments.get(position) != null && canScroll) {
            HomeFragment fragment = (HomeFragment) fragments.get(position);
            fragment.setAddressAndLoad(locations.get(pos), pos == 0 ? true : false);
            fragment.updateAdLayout();
        }
    }

    /**
     * Unlike resumePage, this also sets wrap pages. isHomeAddress ends up true only when the
     * mapped index is 0, since canLoadWeather is false on every branch.
     */
    public void loadPage(int position) {
        pendingPage = fragments.get(position) == null ? position : -1;
        boolean canLoadWeather = false;
        int positionCircular = locations.size();
        if (position == 0) {
            positionCircular--;
            canLoadWeather = false;
        } else if (position == positionCircular + 1) {
            positionCircular = 0;
            canLoadWeather = false;
        } else {
            positionCircular = position - 1;
            canLoadWeather = false;
        }
        if (fragments.get(position) != null) {
            ((HomeFragment) fragments.get(position)).setAddressAndLoad(locations.get(positionCircular), positionCircular == 0 ? true : canLoadWeather);
        }
    }

    /**
     * The pager has just built the pages around its current one: a selected page waiting to be
     * built is loaded now.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (pendingPage >= 0 && fragments.get(pendingPage) != null) {
            loadPage(pendingPage);
        }
    }

    public int getLocationCount(){
        return locations == null ? 0 : locations.size();
    }
}
