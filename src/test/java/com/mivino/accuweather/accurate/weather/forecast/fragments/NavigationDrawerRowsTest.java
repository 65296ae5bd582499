/*
 * Drives the navigation drawer's rows under Robolectric. Each test starts on the home screen with
 * one saved place and the drawer already open. It taps a row, then checks the intent that was
 * started, or the drawer and pager state afterwards. openDrawer and settle are static so the
 * toggles tests can reuse them. click chains a tap, an idle, a settle and a read of the next
 * started activity, so each call takes the started intents in order.
 */
package com.mivino.accuweather.accurate.weather.forecast.fragments;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.activities.MyLocationActivity;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's rows, used from the home screen with the drawer opened.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerRowsTest {

    private MainActivity main;

    @Before
    public void launchAndOpenTheDrawer() {
        // The place is stored before the launch, so it is already saved when the activity starts.
        AppRun.savePlaces(AppRun.place("Paris, France", 48.8566, 2.3522));
        main = AppRun.launch();
        openDrawer(main);
    }

    /** Taps the toolbar's menu icon and lets the drawer slide open. */
    public static void openDrawer(MainActivity main) {
        // The menu icon is found by type rather than by id, so every ImageButton in the toolbar
        // gets a click, not just the first.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /** Plays the drawer's slide: Robolectric draws no frames, so its scroll is stepped here. */
    static void settle(MainActivity main) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        // Sixty steps of 16 ms advance about 960 ms of clock. Calling computeScroll after each
        // step moves the drawer on towards where it rests.
        for (int i = 0; i < 60; i++) {
            AppRun.idle(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    /**
     * Returns null when the tap started no activity, and callers that chain getComponent or
     * getAction would then throw. The one-second idle runs delayed work before the slide is
     * settled.
     */
    private Intent click(int rowId) {
        MainActivity.navigationDrawer.getView().findViewById(rowId).performClick();
        AppRun.idle(Duration.ofSeconds(1));
        settle(main);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theDrawerShowsTheAppsVersion() {
        TextView version = MainActivity.navigationDrawer.getView().findViewById(R.id.tv_version);
        assertEquals(main.getString(R.string.app_version) + " 1.0", version.getText().toString());
    }

    @Test
    public void locationOpensThePlacesAndHomeClosesTheDrawerOnTheFirstPage() {
        assertEquals(MyLocationActivity.class.getName(), click(R.id.llLocation).getComponent().getClassName());
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(GravityCompat.START));

        // A drawer locked closed ignores the toolbar tap, so without unlocking it openDrawer's
        // open assertion would fail.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        openDrawer(main);
        click(R.id.llHome);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void shareRateMoreAppsAndFullVersionOpenTheirPages() {
        Intent share = click(R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Rate's link must end with the package name, and the full version's link with that name
        // plus ".pro". Only the suffixes are compared.
        assertTrue(click(R.id.llRate).getData().toString().endsWith(main.getPackageName()));
        assertEquals(Intent.ACTION_VIEW, click(R.id.llMoreApp).getAction());
        assertEquals(View.VISIBLE, MainActivity.navigationDrawer.getView().findViewById(R.id.rl_get_full_version).getVisibility());
        assertTrue(click(R.id.ll_get_full_version).getData().toString().endsWith(main.getPackageName() + ".pro"));
    }

    @Test
    public void reportProblemAndFeedbackMailTheSupportAddress() {
        // Both mail rows go to the same mailto address. They are told apart only by a subject that
        // must start with their own string resource.
        Intent report = click(R.id.ll_report_problem);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto:" + WeatherConstants.supportEmail, report.getDataString());
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.report_incorrect_st)));
        Intent feedback = click(R.id.llfeedback);
        assertEquals("mailto:" + WeatherConstants.supportEmail, feedback.getDataString());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.feedback_mail_sub_str)));
    }
}
