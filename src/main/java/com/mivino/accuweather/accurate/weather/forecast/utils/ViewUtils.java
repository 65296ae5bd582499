/*
 * Builds ad views and interstitials that start loading at once, and moves an ad view between
 * containers. The three create methods differ only in ad size and share createAdView, which hides
 * the view and loads a new AdRequest. The caller's listener later makes the view visible. The
 * caller keeps the returned view and places it with addAdView.
 */
package com.mivino.accuweather.accurate.weather.forecast.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Creates the app's ads and puts the shared ad views into the screens' ad containers. An ad
 * view stays hidden until its listener shows it on onAdLoaded.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static AdView createBannerAd(Context context, AdListener listener) {
        return createAdView(context, AdSize.BANNER, listener);
    }

    public static AdView createMiddleAd(Context context, AdListener listener) {
        return createAdView(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static AdView createSmallAd(Context context, AdListener listener) {
        return createAdView(context, AdSize.LARGE_BANNER, listener);
    }

    public static InterstitialAd createInterstitialAd(Context context, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(listener);
        // Loading starts as soon as the ad is created. The listener hears when it is ready to
        // show.
        interstitialAd.loadAd(createAdRequest(context));
        return interstitialAd;
    }

    public static AdRequest createAdRequest(Context context) {
        // Every request is built with the builder's defaults and no extras.
        return new AdRequest.Builder().build();
    }

    /**
     * Moves the ad view into the container, out of the screen that showed it before. Without an
     * ad view (none loaded yet) the container is left as it is.
     */
    public static void addAdView(ViewGroup container, AdView adView) {
        if (adView == null) {
            return;
        }
        // A view can have only one parent, so it is first detached from the old screen; addView
        // would throw otherwise.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears whatever the container held, so it shows only this ad.
        container.removeAllViews();
        container.addView(adView);
    }

    private static AdView createAdView(Context context, AdSize size, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdListener(listener);
        // Stays hidden until a listener shows it, so the view takes no space while nothing is
        // loaded.
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }
}
