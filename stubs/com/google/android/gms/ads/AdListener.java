// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (served by no registry
// here). No ad service is rebuilt: the stand-in ads only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
