package com.mivino.accuweather.accurate.weather.forecast.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

/**
 * ViewPager that can be locked with setPagingEnabled. Exceptions from page changes are logged
 * here, not thrown to the caller.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pagingEnabled - true if enabled, false otherwise
     */
    public void setPagingEnabled(boolean pagingEnabled) {

        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            // Touches are passed on only when paging is enabled, there is at least one child, and
            // the adapter is absent or its getCount() is nonzero. Otherwise the event is reported as
            // unhandled.
            if (pagingEnabled && getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            // An exception from the base class counts as an unhandled event.
            return false;
        }

        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        try {
            // Same gate as onTouchEvent. Returning false leaves the event to the child views.
            if (pagingEnabled && getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }
}
