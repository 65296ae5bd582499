/*
 * Base for the app's activities. It hides the soft keyboard when a touch ends outside a focused
 * text field, forwards activity results to attached fragments and owns a loading dialog. onCreate
 * creates the dialog and registers the activity with the lifecycle and event registrars. onDestroy
 * dismisses the dialogs, drops them and unregisters in the same order before calling super.
 * Subclasses override the empty initViews, showLoading and hideLoading hooks.
 */
package com.mivino.accuweather.accurate.weather.forecast.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants.ActivityEventRegistrar;
import com.mivino.accuweather.accurate.weather.forecast.weather.WeatherConstants.ActivityLifecycleRegistrar;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.data.DataView;
import com.mivino.accuweather.accurate.weather.forecast.weather.listeners.loading.LoadingView;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, LoadingView, DataView {

    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    /**
     * Hide top keyboard when touch outside of edittext
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is sampled before and after dispatch. This shows whether an EditText was focused
        // when the touch began and which view holds focus after it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        View w = getCurrentFocus();
        if (v instanceof EditText && w != null) {
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. For
            // example, a view at screen x 100 with left 20 and a touch at raw x 150 gives x = 70,
            // which is then compared against left and right.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only the final touch-up outside the bounds hides the keyboard, so drags and taps
            // inside the field keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Any exception from the keyboard call is swallowed, and the dispatch result is
                // still returned.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        ActivityLifecycleRegistrar.register(this);
        ActivityEventRegistrar.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to every non-null fragment before super, so each fragment sees every
        // result, whichever component started the request.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialog() {
        // The loading dialog is built once per activity instance; hideMaterialDialog dismisses it.
        materialDialog = WeatherUtils.createLoadingDialog(this);
    }

    /**
     * Called when a BaseFrameLayout is attached to this activity
     */
    public void initViews() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    public void hideProgressDialog() {
        // Null-safe, and it dismisses only a dialog that is currently showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    public void hideMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            // Any exception from dismiss is ignored so that onDestroy can go on to unregister.
            try {
                materialDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public Context getActivityContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        hideMaterialDialog();
        // With the fields nulled, later hide calls do nothing.
        materialDialog = null;
        progressDialog = null;
        // Unregisters from both registrars before super.onDestroy, matching the registration in
        // onCreate.
        ActivityLifecycleRegistrar.unregister(this);
        ActivityEventRegistrar.unregister(this);
        super.onDestroy();
    }
}
