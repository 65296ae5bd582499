// Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (served by no registry
// here): the banner sizes the app asks for. The stand-in AdView never shows an ad, so a size
// carries no dimensions.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
