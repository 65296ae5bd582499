// Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (served by no
// registry here). No ad service is rebuilt: an interstitial never loads (loadAd reports
// onAdFailedToLoad, isLoaded() stays false) and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Google Mobile Ads throws here when no ad unit id is set, but this stub never does.
        AdRequest.reportNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
