// Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (served by no registry
// here): an empty view. No ad service is rebuilt, so loadAd always reports onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * No ad is ever shown, so the size changes nothing.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Unlike Google Mobile Ads, this does not check that a size and ad unit id were set.
        AdRequest.reportNoFill(adListener);
    }
}
