/*
 * Activity that only holds the widgets guide: it inflates a container layout and puts one
 * AppWidgetsGuideFragment into it on first creation.
 */
package com.mivino.accuweather.accurate.weather.forecast.widget_guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mivino.accuweather.accurate.weather.forecast.R;

/**
 * The widgets guide screen (drawer row "Widgets guide"): hosts AppWidgetsGuideFragment, whose
 * last step goes back, which closes this screen.
 */
public class AppWidgetsGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the transaction, because the container id
        // fl_widget_guide_container exists only in this layout.
        setContentView(R.layout.activity_widget_guide);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_widget_guide_container, AppWidgetsGuideFragment.newInstance())
                    .commit();
        }
    }
}
