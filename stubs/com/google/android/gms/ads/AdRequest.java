// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (served by no registry
// here). No ad service is rebuilt: every request fails to load with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Reports the failure on the main thread after the caller's code has run, as an answer from an
     * ad service would come, so a caller that keeps the ad in a field has assigned it by then.
     */
    static void reportNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
        }
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
