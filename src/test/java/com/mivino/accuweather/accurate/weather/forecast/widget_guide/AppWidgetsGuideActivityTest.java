/*
 * Drives the widgets guide from the main screen. A click on the drawer row is read back as the
 * started Intent, and the guide is built from that Intent. Its Next control is then clicked
 * through the pager's pages until the last click finishes the activity. A place is saved first so
 * MainActivity has one to show at launch.
 */
package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.AppRun;
import com.mivino.accuweather.accurate.weather.forecast.MainActivity;
import com.mivino.accuweather.accurate.weather.forecast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widgets guide, opened from the drawer's "Widgets guide" row: four steps, Next moves on and
 * the last step's button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void nextWalksTheFourStepsAndTheLastClosesTheGuide() {
        AppRun.savePlaces(AppRun.place("Paris, France", 48.8566, 2.3522));
        MainActivity main = AppRun.launch();
        MainActivity.navigationDrawer.getView().findViewById(R.id.ll_weather_widgets).performClick();
        // Robolectric does not start the activity; the shadow only records the Intent, which is
        // then used to build the guide.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppWidgetsGuideActivity.class.getName(), open.getComponent().getClassName());
        // setup() carries the guide through creation to a resumed, visible state, so its views can
        // be found and clicked.
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class, open).setup().get();

        ViewPager pager = guide.findViewById(R.id.pager_widget_guide);
        TextView next = guide.findViewById(R.id.tv_next_guide);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(guide.getString(R.string.lbl_guide_app_widgets_step_0),
                ((TextView) guide.findViewById(R.id.tv_step_description)).getText().toString());
        // For steps 1 to 3, the button reads Next on each of the first three pages, and a click
        // moves the pager on by one.
        for (int step = 1; step < 4; step++) {
            assertEquals(guide.getString(R.string.lbl_next), next.getText().toString());
            guide.findViewById(R.id.ll_next_page).performClick();
            // The half-second idle lets the page change settle before the position is read.
            AppRun.idle(Duration.ofMillis(500));
            assertEquals(step, pager.getCurrentItem());
        }
        // After three clicks the pager is on the fourth and last page. There the label changes,
        // and the next click finishes the guide instead of paging.
        assertEquals(guide.getString(R.string.lbl_ok_got_it), next.getText().toString());
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.ll_next_page).performClick();
        assertTrue(guide.isFinishing());
    }
}
