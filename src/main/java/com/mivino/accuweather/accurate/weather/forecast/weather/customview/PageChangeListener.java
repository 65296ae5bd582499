/*
 * Keeps the home pager, its adapter and the list of places in step. On selection, the adapter
 * loads the page and maps the pager position to an index into addresses, which gives the title. On
 * idle, the pager is moved off the two wrap-around pages. The addresses list is stored as a
 * reference, so additions or removals made elsewhere show up in both the title lookup and the
 * count check.
 */
package com.mivino.accuweather.accurate.weather.forecast.weather.customview;

import android.support.v4.view.ViewPager;

import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.adapters.WeatherPagerAdapter;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;

import java.util.ArrayList;

/**
 * The home pager's page events. A selected page is loaded with its place, whose name becomes the
 * title. The pager is circular when
 * there is more than one place: page 0 repeats the last place and page size+1 the first, so once a
 * swipe onto one of them settles, the pager jumps without animation to the page that shows the same
 * place.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private WeatherPagerAdapter pagerAdapter;
    private ArrayList<Address> addresses;

    public PageChangeListener(ViewPager viewPager, WeatherPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pagerAdapter.loadPage(position);
        // The adapter maps the page number to a place index, so a wrap-around page shows the name
        // of the place it repeats.
        String title = addresses.get(pagerAdapter.getAddressPosition(position)).getFormatted_address();
        if (title != null && viewPager.getContext() instanceof MainActivity) {
            ((MainActivity) viewPager.getContext()).setTitleText(title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int count = addresses.size();
        // Jumps only once scrolling has settled, so a swipe in progress is never cut off. With
        // zero or one place there are no extra pages to leave.
        if (state != ViewPager.SCROLL_STATE_IDLE || count < 2) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // Example with three places: pages run 0 to 4. Settling on 0 jumps to 3 (the last place),
        // and settling on 4 jumps to 1 (the first). The false argument makes the jump instant, so
        // the switch is not visible.
        if (position == 0) {
            viewPager.setCurrentItem(count, false);
        } else if (position == count + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
