/*
 * Reads screen facts for layout. Sizes come from the window manager's default display, the status
 * bar height from the platform's dimension resource, and the tablet test from the size bits of the
 * configuration's screen layout. Nothing is cached, so each call reads the display again.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen sizes in pixels, as the radar screen lays out its map.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * A large or extra-large screen layout counts as a tablet.
     */
    public static boolean isTablet(Resources resources) {
        // The mask keeps only the size bits. Size values rise from small to extra-large, so >=
        // LARGE takes both large and extra-large.
        return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDisplayWidth(Context context) {
        Point size = new Point();
        // getSize leaves out system decorations such as the navigation bar, while getRealSize
        // below includes them.
        getDisplay(context).getSize(size);
        return size.x;
    }

    /**
     * The height apps may use, without the navigation bar.
     */
    public static int getDisplayHeight(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size.y;
    }

    /**
     * The whole height of the screen, navigation bar included.
     */
    public static int getRealDisplayHeight(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size.y;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the resource was not found, and the height is then 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
