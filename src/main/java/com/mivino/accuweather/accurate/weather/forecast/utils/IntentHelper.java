/*
 * Starts outside activities for the store and for sharing. Store pages go through openStorePage,
 * which tries the market scheme and falls back to the web address. Every launch goes through
 * openLink, or through a chooser, with NEW_TASK, so that a non-activity context can start it.
 * handleMoreApps stores the more-apps address and openMoreApps reads it, using the built-in
 * address while nothing is stored.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.utility.SharedPreference;

/**
 * Play Store and share intents: rate this app, share it, the maker's other apps, and the paid
 * version. Each works from an activity, a service or the application context.
 */
public final class IntentHelper {

    /**
     * Preference key of the more-apps address the server sent. An empty value means none was
     * given.
     */
    private static final String KEY_MORE_APPS = "KEY_MORE_APPS";
    private static final String MORE_APPS_DEFAULT = "https://play.google.com/store/apps/developer?id=Example+Studio";
    private static final String STORE_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";

    private IntentHelper() {
    }

    /**
     * Opens this app's store page.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * Offers the app's store link to any app that takes plain text.
     */
    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The web form of the store address is shared, because any browser can open it.
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.msg_share_app) + " " + WEB_DETAILS + context.getPackageName());
        Intent chooser = Intent.createChooser(send, context.getString(R.string.lbl_share_app));
        // A chooser started from a service or from the application context needs NEW_TASK, or
        // startActivity throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Keeps the more-apps address that the server gave, for openMoreApps.
     */
    public static void handleMoreApps(Context context, String moreApps) {
        SharedPreference.setString(context, KEY_MORE_APPS, moreApps);
    }

    /**
     * Opens the maker's page: the address last given by the server, else the built-in one.
     */
    public static void openMoreApps(Context context) {
        String link = SharedPreference.getString(context, KEY_MORE_APPS, "");
        // An empty stored value, which is also the default when nothing was stored, picks the
        // built-in address.
        openLink(context, link.isEmpty() ? MORE_APPS_DEFAULT : link);
    }

    /**
     * Opens the store page of the paid version, which has this app's package name plus ".pro".
     */
    public static void openFullVersion(Context context) {
        openStorePage(context, context.getPackageName() + ".pro");
    }

    /**
     * The Play Store app when there is one, else the store's web page.
     */
    private static void openStorePage(Context context, String packageName) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the market
            // scheme. The catch then sends the call to the web page.
            openLink(context, STORE_DETAILS + packageName);
        } catch (ActivityNotFoundException e) {
            openLink(context, WEB_DETAILS + packageName);
        }
    }

    private static void openLink(Context context, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets the link open from any context, not only from an activity.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(view);
    }
}
