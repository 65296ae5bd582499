/*
 * Builds the pop-up as a bare window. show inflates the layout, fills it from the stored places
 * and the cached weather, and adds it to the WindowManager; dismiss removes it. rootView doubles
 * as the showing flag, and the listener is cleared before it runs, so it fires once per show.
 * setAdView and setAdState fill or hide the ad slot later, and they act only after show has set
 * adContainer.
 */
package com.mivino.accuweather.accurate.weather.forecast.news;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.accuweather.accurate.weather.forecast.R;
import com.mivino.accuweather.accurate.weather.forecast.database.ApplicationModules;
import com.mivino.accuweather.accurate.weather.forecast.models.Location.Address;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.Currently;
import com.mivino.accuweather.accurate.weather.forecast.models.weather.WeatherEntity;
import com.mivino.accuweather.accurate.weather.forecast.utils.ViewUtils;
import com.mivino.accuweather.accurate.weather.forecast.utils.WeatherUtils;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Today's weather of the first saved place, drawn over other apps from GetDataService (a service
 * has no activity window, so this is an overlay window of its own). It reads the weather that the
 * service has just cached.
 */
public class WeatherNewsDialog {

    /**
     * Set in show. dismiss uses it only after the rootView check, and rootView is null until show
     * succeeds.
     */
    private WindowManager windowManager;
    private View rootView;
    private FrameLayout adContainer;
    private DialogInterface.OnDismissListener onDismissListener;

    public WeatherNewsDialog() {
    }

    public void show(Context context, DialogInterface.OnDismissListener listener) {
        // Inflated with no parent, since the window itself is the root.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_weather_news, null);
        adContainer = (FrameLayout) view.findViewById(R.id.fl_news_ad);
        // The close button takes the same dismiss path as every other close.
        view.findViewById(R.id.tv_news_close).setOnClickListener(v -> dismiss());
        // Bound before the window is added, so the window appears already filled.
        bindWeather(context, view);

        // The app targets SDK 25, where TYPE_SYSTEM_ALERT is the overlay type that the overlay
        // permission grants. Dimmed behind and touch-modal, as a normal pop-up.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT);
        // Centred, full width, as tall as its content.
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.5f;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // rootView and the listener are set only after addView returns, so if it throws, the
        // dialog still counts as not showing.
        windowManager.addView(view, params);
        rootView = view;
        onDismissListener = listener;
    }

    /**
     * Name, temperature (°F as it comes, or °C by KEY_FAHRENHEIT_TEMPERATURE), summary and icon of
     * the first place; without cached weather only the name shows.
     */
    private void bindWeather(Context context, View view) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        // With no place, every field keeps its layout default.
        if (addresses == null || addresses.isEmpty()) return;
        Address address = addresses.get(0);
        ((TextView) view.findViewById(R.id.tv_news_address)).setText(address.getFormatted_address());
        // Looked up by the id that ApplicationModules derives from this place.
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        if (weather == null || weather.getCurrently() == null) return;
        Currently currently = weather.getCurrently();
        String temperature;
        if (WeatherUtils.isFahrenheit(context)) {
            // Rounded to whole degrees, so 71.6 shows as 72°F.
            temperature = Math.round(currently.getTemperature()) + "\u00b0F";
        } else {
            // Converted first and rounded after, so the °C value is not built from an already
            // rounded °F.
            temperature = Math.round(WeatherUtils.convertFahrenheitToCelsius(currently.getTemperature())) + "\u00b0C";
        }
        ((TextView) view.findViewById(R.id.tv_news_temperature)).setText(temperature);
        ((TextView) view.findViewById(R.id.tv_news_summary)).setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
        ((ImageView) view.findViewById(R.id.iv_news_icon)).setImageResource(WeatherUtils.getWeatherIconRes(currently.getIcon()));
    }

    public boolean isShowing() {
        // True from a successful show until dismiss.
        return rootView != null;
    }

    /**
     * The ad view may be null (not loaded yet) and may still sit in an earlier parent.
     */
    public void setAdView(AdView adView) {
        // Ignored before show, when there is no slot yet.
        if (adView == null || adContainer == null) return;
        ViewUtils.addAdView(adContainer, adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 0: the ad failed to load, so its slot is hidden.
     */
    public void setAdState(int state) {
        if (adContainer != null) {
            // Any state other than 0 shows the slot.
            adContainer.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes the window and tells the listener once: the listener (GetDataService.onDismiss)
     * calls dismiss again, which then finds nothing showing. There is no DialogInterface to pass.
     */
    public void dismiss() {
        if (rootView == null) return;
        windowManager.removeView(rootView);
        // Cleared before the listener runs, so a dismiss made from inside the listener returns at
        // the check above.
        rootView = null;
        DialogInterface.OnDismissListener listener = onDismissListener;
        // Taken into a local and nulled before the call, so this listener is told only once.
        onDismissListener = null;
        if (listener != null) {
            listener.onDismiss(null);
        }
    }
}
