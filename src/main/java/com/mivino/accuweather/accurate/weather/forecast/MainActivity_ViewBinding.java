/*
 * Binds MainActivity's mProgressLoading to the FrameLayout with id progress_loading under the
 * given view, failing through Utils if that view is absent or of another type.
 */
package com.mivino.accuweather.accurate.weather.forecast;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity activity;

    public MainActivity_ViewBinding(MainActivity target, View view) {
        this.activity = target;
        target.mProgressLoading = Utils.findRequiredViewAsType(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = activity;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Clearing activity first makes a second unbind() throw instead of touching the target
        // again.
        activity = null;
        target.mProgressLoading = null;
    }
}
